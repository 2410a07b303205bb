/*
 * Declares six fixed constants, from NONE to GROUP_ADD_A_STOP, with no data attached.
 */
package com.elvaza.cta.model;

public enum Origin {
    NONE, 
    GROUP, 
    MAP, 
    SEARCH, 
    FAVORITES_ADD_A_STOP, 
    GROUP_ADD_A_STOP
}
