// Stand-in for the Google Maps SDK's Marker (the SDK needs Google Play services): a marker as the
// map keeps it, with its title, icon and tag.
package com.google.android.gms.maps.model;

public class Marker {
    private final String title;
    private BitmapDescriptor icon;
    private Object tag;

    /**
     * Keeps only title and icon; the SDK's marker also keeps position and snippet.
     */
    public Marker(MarkerOptions options) {
        title = options.getTitle();
        icon = options.getIcon();
    }

    public String getTitle() {
        return title;
    }

    /**
     * The icon the renderer draws.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "Marker(" + title + ")";
    }
}
