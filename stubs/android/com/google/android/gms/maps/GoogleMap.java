// Stand-in for the Google Maps SDK's GoogleMap (the real one is a renderer that needs Google Play
// services): keeps the markers added to it with their tags and icons, and passes the taps its
// renderer would report (on a marker, on a marker's info window) to the listeners.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    /**
     * The marker whose info window is open; the map shows one at a time.
     */
    private Marker infoWindowMarker;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /**
     * The markers the renderer draws, in the order they were added.
     */
    public List<Marker> getMarkers() {
        // The SDK's GoogleMap offers no such list.
        return Collections.unmodifiableList(markers);
    }

    /**
     * A tap on a marker: the listener gets it first; unless the listener consumes it, the
     * marker's info window opens, as the SDK does.
     */
    public void clickMarker(Marker marker) {
        // No renderer calls this: taps reach the listeners only through clickMarker and
        // clickInfoWindow, which the SDK's GoogleMap does not have.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker))
            infoWindowMarker = marker;
    }

    /**
     * A tap on the open info window of a marker; nothing when its window is not open.
     */
    public void clickInfoWindow(Marker marker) {
        if (marker == infoWindowMarker && infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(marker);
    }
}
