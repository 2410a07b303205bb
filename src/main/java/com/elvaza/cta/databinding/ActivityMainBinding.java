/*
 * Inflates the main layout and keeps its root, bottom navigation and pager, so callers reach them
 * without looking the views up again.
 */
package com.elvaza.cta.databinding;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.elvaza.cta.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The view binding of layout activity_main, as the view binding compiler writes it (the members
 * MainActivity uses).
 */
public final class ActivityMainBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final BottomNavigationView nav;

    @NonNull
    public final ViewPager2 pager;

    private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull BottomNavigationView nav,
            @NonNull ViewPager2 pager) {
        this.rootView = rootView;
        this.nav = nav;
        this.pager = pager;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // The layout is inflated with no parent and left unattached, so the caller must place
        // getRoot() itself. The cast requires the layout's root to be a LinearLayout.
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.activity_main, null, false);
        // nav and pager are looked up once, here, and kept in final fields.
        return new ActivityMainBinding(root, root.findViewById(R.id.nav), root.findViewById(R.id.pager));
    }
}
