// Stand-in for the Google Maps SDK's MarkerOptions (the SDK needs Google Play services): what a
// new marker gets; without an icon it gets the default marker.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    /**
     * Position and snippet have no getters here, unlike the SDK's MarkerOptions.
     */
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
