/*
 * Persists favorite stops in favorites.xml, each stored as a favorites element whose children hold
 * the rt, dir, trDr, stpid and stpnm fields; read returns this so creating and loading can be
 * chained.
 */
package com.elvaza.cta.model;

import android.content.Context;

public class XmlFavorites extends XmlList {
    private static final long serialVersionUID = -7209486561610921707L;
    private static final String ROOT = "favorites";
    private static final String FILENAME = ROOT+".xml";
    private static final String[] TAGS = {"rt", "dir", "trDr", "stpid", "stpnm"};
    
    public XmlFavorites() {
        super(ROOT, TAGS);
    }
    
    public XmlFavorites read(Context context) {
        readFile(context, FILENAME);
        return this;
    }
    
    public void write(Context context) {
        writeFile(context, FILENAME);
    }
}
