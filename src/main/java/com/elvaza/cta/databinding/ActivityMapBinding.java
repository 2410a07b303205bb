/*
 * Inflates the map layout and keeps its single view, which serves both as the root and as the
 * map's fragment container.
 */
package com.elvaza.cta.databinding;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentContainerView;

import com.elvaza.cta.R;

/**
 * The view binding of layout activity_map, as the view binding compiler writes it (the members
 * MapActivity uses): its root is the map's container.
 */
public final class ActivityMapBinding {
    @NonNull
    private final FragmentContainerView rootView;

    @NonNull
    public final FragmentContainerView map;

    private ActivityMapBinding(@NonNull FragmentContainerView rootView, @NonNull FragmentContainerView map) {
        this.rootView = rootView;
        this.map = map;
    }

    @NonNull
    public FragmentContainerView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater) {
        FragmentContainerView root = (FragmentContainerView) inflater.inflate(R.layout.activity_map, null, false);
        // The layout is inflated with no parent and left unattached. root and map are the same
        // FragmentContainerView, so both fields point to one view.
        return new ActivityMapBinding(root, root);
    }
}
