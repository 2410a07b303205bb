/*
 * Holds one group's stops in a file named after the group id, using the same favorites element
 * name and stop fields as XmlFavorites.
 */
package com.elvaza.cta.model;

import android.content.Context;

public class XmlGroup extends XmlList {
    private static final long serialVersionUID = 7465152006872239992L;
    private static final String ROOT = "favorites";
    private static final String[] TAGS = {"rt", "dir", "trDr", "stpid", "stpnm"};
    public final String id;
    
    public XmlGroup(String id) {
        super(ROOT, TAGS);
        this.id = id;
    }
    
    public XmlGroup read(Context context) {
        // Reads the id plus .xml first and falls back to the bare id as file name only when no
        // stream was found; writes always use the .xml name.
        boolean success = readFile(context, id+".xml");
        if (!success)
            readFile(context, id);
        return this;
    }
    
    public void write(Context context) {
        writeFile(context, id+".xml");
    }
    
    public void delete(Context context) {
    }
}
