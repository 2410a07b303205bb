/*
 * Builds a map from each group id listed in an XmlGroups to that group's stop list, read from its
 * own file; an id listed twice is read only once.
 */
package com.elvaza.cta.model;

import android.content.Context;

import java.util.HashMap;

public class GroupLookup {
    public static HashMap<String, XmlGroup> get(Context context, XmlGroups groups) {
        HashMap<String, XmlGroup> lookup = new HashMap<String, XmlGroup>();
        for (HashMap<String, String> entry : groups.getData()) {
            String id = entry.get("id");
            if (!lookup.keySet().contains(id)) {
                lookup.put(id, new XmlGroup(id).read(context));
            }
        }
        return lookup;
    }
}
