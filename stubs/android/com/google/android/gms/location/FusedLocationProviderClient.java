// Stand-in for Google Play services' fused location client (it needs Play services on a device):
// answers the newest last known location that Android's LocationManager holds.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class FusedLocationProviderClient {
    private final LocationManager manager;

    public FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest of the providers' last known locations, or null when none has one. Throws
     * SecurityException without a location permission, as the LocationManager does.
     */
    public Location getLastLocation() {
        // Returns the Location itself rather than the Task<Location> the Play services client
        // gives.
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime()))
                newest = location;
        }
        return newest;
    }
}
