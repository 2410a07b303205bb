/*
 * Keeps up to 20 recently viewed stops in recents.xml, newest first.
 */
package com.elvaza.cta.model;

import android.content.Context;

import java.util.HashMap;

public class XmlRecents extends XmlList {
    private static final long serialVersionUID = 3227318096072712280L;
    private static final String ROOT = "recents";
    private static final String FILENAME = ROOT+".xml";
    private static final String[] TAGS = {"rt", "dir", "trDr", "stpid", "stpnm"};
    
    public XmlRecents() {
        super(ROOT, TAGS);
    }
    
    public XmlRecents read(Context context) {
        readFile(context, FILENAME);
        return this;
    }
    
    public void write(Context context) {
        writeFile(context, FILENAME);
    }
    
    /**
     * Stops already saved as favorites are not recorded. Otherwise the list is reloaded from disk,
     * the stop is moved or inserted to the front, the list is trimmed to 20 and written back, so
     * any unsaved edits to this object are replaced.
     */
    public XmlRecents add(Context context, HashMap<String, String> entry) {
        XmlFavorites favorites = new XmlFavorites().read(context);
        if (!favorites.contains(entry)) {
            read(context);
            remove(entry);
            add(0, entry);
            crop(0, 20);
            write(context);
        }
        return this;
    }
}
