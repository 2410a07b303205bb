/*
 * Hosts the start screen's pages in a pager mirrored by action-bar tabs, so a change on either
 * side moves the other. The fragments array, filled as the adapter instantiates pages, is the
 * shared state that menu calls use to reach the current page and the Routes page. The merged
 * options menu is prepared for each page: items of other pages are hidden, and the current
 * fragment, if resumed, adjusts and handles it. Search submits go to SearchActivity, while the
 * filter box feeds Routes.setFilter directly.
 */
package com.elvaza.cta.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.elvaza.cta.R;
import com.elvaza.cta.fragments.Routes;
import com.elvaza.cta.model.Tabs;
import com.elvaza.cta.utils.ToggleableViewPager;

import roboguice.inject.InjectView;

/**
 * The start screen: the pages of Tabs in a pager with action-bar tabs. The options menu holds the
 * items of the Favorites and Routes pages, each shown on its own page, and a search; the fragment
 * of the current page prepares and handles them, as RoutesActivity does with its fragment.
 */
public class Main extends BaseFragmentActivity implements ActionBar.TabListener {

    @InjectView(R.id.main_pager)
    ToggleableViewPager pager;

    /**
     * The fragment of each page, as the pager's adapter gives it (also after a restore).
     */
    private final Fragment[] fragments = new Fragment[Tabs.values().length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return Tabs.values()[position].getFragment();
            }

            @Override
            public int getCount() {
                return Tabs.values().length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                // getItem runs only for pages the fragment manager lacks; after a restore, the
                // existing fragment comes back through here, so this is the one place that sees
                // both.
                fragments[position] = fragment;
                return fragment;
            }
        });
        // Keeps every page alive, so fragments stay created off screen and the Routes filter can
        // reach its fragment; n tabs keep n-1 pages off screen.
        pager.setOffscreenPageLimit(Tabs.values().length - 1);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar on the swiped page; invalidating the menu reruns
                // onPrepareOptionsMenu for the new page.
                getSupportActionBar().setSelectedNavigationItem(position);
                supportInvalidateOptionsMenu();
            }
        });

        for (Tabs tab : Tabs.values()) {
            // Tabs are added in Tabs order, so a tab's position is both the pager index and the
            // Tabs ordinal used elsewhere.
            actionBar.addTab(actionBar.newTab().setText(tab.text()).setIcon(tab.icon()).setTabListener(this));
        }
        // Opens on the favorites, where adding a stop returns; a restored pager keeps its page.
        if (savedInstanceState == null)
            actionBar.setSelectedNavigationItem(Tabs.FAVORITES.ordinal());
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Selecting a tab drives the pager; onPageSelected drives the tab back.
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * The Favorites edit mode drags and flings rows sideways, so the pages do not swipe meanwhile.
     */
    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        pager.setPagerEnabled(false);
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        pager.setPagerEnabled(true);
    }

    private Fragment currentFragment() {
        Fragment fragment = fragments[pager.getCurrentItem()];
        // A fragment that exists but is not resumed counts as absent, so menu calls reach only the
        // page in the foreground.
        return (fragment != null && fragment.isResumed()) ? fragment : null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        // Both menus inflate into one; onPrepareOptionsMenu shows only the current page's items,
        // so every item exists on every page.
        getMenuInflater().inflate(R.menu.routes, menu);

        SearchView search = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_main_search));
        search.setQueryHint(getString(R.string.search_hint));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                startActivity(new Intent(Main.this, SearchActivity.class)
                        .setAction(Intent.ACTION_SEARCH)
                        .putExtra(SearchManager.QUERY, query));
                // Returning true marks the submit as handled by this launch.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves query changes to the view's default handling.
                return false;
            }
        });

        final MenuItem filterItem = menu.findItem(R.id.menu_routes_filter);
        SearchView filter = (SearchView) MenuItemCompat.getActionView(filterItem);
        filter.setInputType(InputType.TYPE_TEXT_VARIATION_FILTER);
        filter.setQueryHint(getString(R.string.search));
        filter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty box clears the filter: Routes gets null, not an empty string.
                setRoutesFilter((newText == null || newText.length() == 0) ? null : newText);
                return true;
            }
        });
        MenuItemCompat.setOnActionExpandListener(filterItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the box drops the filter, and returning true lets it collapse.
                setRoutesFilter(null);
                return true;
            }
        });
        return true;
    }

    private void setRoutesFilter(String filter) {
        Fragment routes = fragments[Tabs.ROUTES.ordinal()];
        // The Routes fragment may not exist or be attached yet; until it is, filter text is
        // dropped.
        if (routes != null && routes.isAdded())
            ((Routes) routes).setFilter(filter);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The page index comes straight from the pager, the same index the tabs and the fragments
        // array use.
        Tabs page = Tabs.values()[pager.getCurrentItem()];
        boolean favorites = page == Tabs.FAVORITES;
        boolean routes = page == Tabs.ROUTES;
        menu.findItem(R.id.menu_favorites_add_stop).setVisible(favorites);
        menu.findItem(R.id.menu_favorites_add_group).setVisible(favorites);
        menu.findItem(R.id.menu_recents_clear_recents).setVisible(favorites);
        menu.findItem(R.id.menu_routes_filter).setVisible(routes);
        // The two sort items never show on this screen.
        menu.findItem(R.id.menu_routes_sort_by_rt).setVisible(false);
        menu.findItem(R.id.menu_routes_sort_by_rtnm).setVisible(false);

        Fragment fragment = currentFragment();
        // The current fragment adjusts the menu after the defaults set here, so its choices win.
        if (fragment != null)
            fragment.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        Fragment fragment = currentFragment();
        // Every item goes to the current page's fragment; the activity reports it handled whatever
        // the fragment returns.
        if (fragment != null)
            fragment.onOptionsItemSelected(item);
        return true;
    }

}
