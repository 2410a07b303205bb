package com.elvaza.cta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.elvaza.cta.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The view binding of layout activity_main, written as the view binding compiler writes it.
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
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        int id = R.id.nav;
        BottomNavigationView nav = rootView.findViewById(id);
        if (nav != null) {
            id = R.id.pager;
            ViewPager2 pager = rootView.findViewById(id);
            if (pager != null) {
                return new ActivityMainBinding((LinearLayout) rootView, nav, pager);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
