/*
 * Lists the train routes by route code, each with a line-name string and a color resource; Pexp
 * reuses the purple color of P.
 */
package com.elvaza.cta.model;

import com.elvaza.cta.R;

public enum Trains {
    Red(R.string.red_line, R.color.red_line),
    Blue(R.string.blue_line, R.color.blue_line),
    Brn(R.string.brown_line, R.color.brown_line),
    G(R.string.green_line, R.color.green_line),
    Org(R.string.orange_line, R.color.orange_line),
    P(R.string.purple_line, R.color.purple_line),
    Pexp(R.string.purple_line_express, R.color.purple_line),
    Pink(R.string.pink_line, R.color.pink_line),
    Y(R.string.yellow_line, R.color.yellow_line);

    private final int rtnm;
    private final int color;

    private Trains(int rtnm, int color) {
        this.rtnm = rtnm;
        this.color = color;
    }
    
    public int rtnm() {
        return rtnm;
    }
    
    public int color() {
        return color;
    }
    
    /**
     * Membership is an exact, case-sensitive match on the constant name through valueOf: "Red"
     * gives true, while "red" or a bus route gives false; a null rt throws NullPointerException,
     * which is not caught here.
     */
    public static boolean contains(String rt) {
        try {
            Trains.valueOf(rt);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
