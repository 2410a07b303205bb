/*
 * Builds stop records as string maps keyed rt, dir, stpid and stpnm, the same field names the
 * XmlList files store, with overloads that add train direction and location fields.
 */
package com.elvaza.cta.model;

import java.util.HashMap;

public class Stop {
    public static HashMap<String, String> get(String rt, String dir, String stpid, String stpnm) {
        HashMap<String, String> stop = new HashMap<String, String>();
        stop.put("rt", rt);
        stop.put("dir", dir);
        stop.put("stpid", stpid);
        stop.put("stpnm", stpnm);
        return stop;
    }
    
    public static HashMap<String, String> get(String rt, String dir, String trDr, String stpid, String stpnm) {
        HashMap<String, String> stop = get(rt, dir, stpid, stpnm);
        // trDr is kept only when rt names a Trains constant, so a bus stop built here has no trDr
        // key and equals the same stop built with the four-argument overload.
        if (Trains.contains(rt))
            stop.put("trDr", trDr);
        return stop;
    }
    
    public static HashMap<String, String> get(String rt, String dir, String trDr, String stpid, String stpnm, String lat, String lon, String other_rts) {
        HashMap<String, String> stop = get(rt, dir, trDr, stpid, stpnm);
        stop.put("lat", lat);
        stop.put("lon", lon);
        stop.put("other_rts", other_rts);
        return stop;
    }
}
