/*
 * Pairs each train direction code with its opposite: 1 with 5, and 10 with 50.
 */
package com.elvaza.cta.model;

public enum TrDr {
    _1("1", "5"),
    _5("5", "1"),
    _10("10", "50"), 
    _50("50", "10");
    
    private final String text;
    private final String oppositeText;
    
    private TrDr(String text, String oppositeText) {
        this.text = text;
        this.oppositeText = oppositeText;
    }
    
    public String text() {
        return text;
    }
    
    public String oppositeText() {
        return oppositeText;
    }
    
    public static String getOpposite(final String trDr) {
        // Prefixes the code with an underscore to form the constant name, so "10" becomes _10 and
        // yields "50"; any other code throws IllegalArgumentException.
        return TrDr.valueOf("_"+trDr).oppositeText();
    }
}
