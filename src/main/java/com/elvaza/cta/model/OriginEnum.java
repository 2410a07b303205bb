/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.elvaza.cta.model;

public class OriginEnum {
}
