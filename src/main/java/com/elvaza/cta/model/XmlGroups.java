/*
 * Persists the list of groups in groups.xml as id and name pairs; GroupLookup loads each listed
 * id's stops through XmlGroup.
 */
package com.elvaza.cta.model;

import android.content.Context;

public class XmlGroups extends XmlList {
    private static final long serialVersionUID = -4258719067676269462L;
    private static final String ROOT = "groups";
    private static final String FILENAME = ROOT+".xml";
    private static final String[] TAGS = {"id", "name"};
    
    public XmlGroups() {
        super(ROOT, TAGS);
    }
    
    public XmlGroups read(Context context) {
        readFile(context, FILENAME);
        return this;
    }
    
    public void write(Context context) {
        writeFile(context, FILENAME);
    }
}
