// Stand-in for the Google Maps SDK's OnMapReadyCallback (the SDK needs Google Play services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
