/*
 * Holds the app's permission name constants as static strings.
 */
package com.elvaza.cta;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "com.elvaza.cta.permission.MAPS_RECEIVE";
	}
}
