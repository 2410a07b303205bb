/*
 * Defines the three app tabs, each pairing a title string resource with an icon drawable and
 * producing the list fragment shown for that tab.
 */
package com.elvaza.cta.model;

import android.support.v4.app.Fragment;

import com.elvaza.cta.R;
import com.elvaza.cta.fragments.Favorites;
import com.elvaza.cta.fragments.Nearby;
import com.elvaza.cta.fragments.Routes;

import roboguice.fragment.RoboListFragment;

public enum Tabs {
    NEARBY(R.string.nearby, R.drawable.ic_device_access_location_found) ,
    FAVORITES(R.string.favorites, R.drawable.ic_rating_important),
    ROUTES(R.string.routes, R.drawable.ic_collections_view_as_list);
    
    private final int text;
    private final int icon;
    
    private Tabs(int text, int icon) {
        this.text = text;
        this.icon = icon;
    }
    
    public int text() {
        return text;
    }
    
    public int icon() {
        return icon;
    }
    
    /**
     * Creates a new fragment on every call rather than caching one, so each caller gets its own
     * instance, typed as the RoboListFragment that Nearby, Favorites and Routes are assigned to.
     */
    public Fragment getFragment() {
        RoboListFragment fragment;
        switch (this) {
        case NEARBY:
            fragment = new Nearby();
            break;
        case FAVORITES:
            fragment = new Favorites();
            break;
        case ROUTES:
            fragment = new Routes();
            break;
        default:
            fragment = null;
            break;
        }
        return fragment;
    }
}
