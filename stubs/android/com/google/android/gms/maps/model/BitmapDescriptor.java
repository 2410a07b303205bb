// Stand-in for the Google Maps SDK's BitmapDescriptor (the SDK needs Google Play services): the
// default marker image drawn in one hue; equal descriptors draw the same.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BitmapDescriptor && ((BitmapDescriptor) other).hue == hue;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(hue);
    }

    @Override
    public String toString() {
        return "BitmapDescriptor(hue=" + hue + ")";
    }
}
