/*
 * Maps the four travel directions to display labels and their reverse, and turns loosely formatted
 * direction text into constants so callers can get the opposite label from strings such as "North
 * Bound".
 */
package com.elvaza.cta.model;

import java.util.Locale;

public enum Direction {
    NORTHBOUND("North Bound", "South Bound"),
    SOUTHBOUND("South Bound", "North Bound"),
    EASTBOUND("East Bound", "West Bound"),
    WESTBOUND("West Bound", "East Bound");

    private String text;
    private String oppositeText;

    private Direction(String text, String oppositeText) {
        this.text = text;
        this.oppositeText = oppositeText;
    }

    public String text() {
        return text;
    }
    
    public String oppositeText() {
        return oppositeText;
    }
    
    /**
     * Tries the upper-cased name first, then again with all whitespace removed: "North Bound"
     * fails as NORTH BOUND and then matches NORTHBOUND; text matching neither throws
     * IllegalArgumentException.
     */
    public static Direction fuzzyValueOf(final String name) {
        Direction direction;
        try {
            direction = Direction.valueOf(name.toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            direction = Direction.valueOf(name.replaceAll("\\s", "").toUpperCase(Locale.US));
        }
        return direction;
    }

    public static String getOpposite(final String direction) {
        return Direction.fuzzyValueOf(direction).oppositeText();
    }
}
