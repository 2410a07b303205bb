// Stand-in for the Google Maps SDK's SupportMapFragment (the real one hosts a renderer that needs
// Google Play services): a plain surface holding its GoogleMap, ready once the view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty FrameLayout; nothing is drawn, unlike the SDK's map view.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting)
            callback.onMapReady(map);
        waiting.clear();
    }

    /**
     * Hands over the map now when its view exists, otherwise once it does.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null)
            callback.onMapReady(map);
        else
            waiting.add(callback);
    }
}
