/*
 * Checks the three-tab main screen: the action bar tabs and the view pager stay in step in both
 * directions, and the options menu shows only the items of the current page. After each page
 * change the test calls onPrepareOptionsMenu itself and then reads item visibility from the same
 * Menu object. It also checks on the Routes page that the two sort items toggle and that the
 * filter narrows the list.
 */
package com.elvaza.cta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.widget.ListView;

import com.elvaza.cta.R;
import com.elvaza.cta.fragments.Routes;
import com.elvaza.cta.model.Tabs;
import com.elvaza.cta.utils.ToggleableViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void threeTabsSwipeAndTheMenuShowsTheItemsOfThePage() throws Exception {
        Main main = Robolectric.setupActivity(Main.class);
        ActionBar bar = main.getSupportActionBar();
        ToggleableViewPager pager = main.findViewById(R.id.main_pager);
        assertEquals(3, bar.getTabCount());
        assertEquals("Nearby", bar.getTabAt(0).getText());
        assertEquals("Routes", bar.getTabAt(2).getText());
        // The pager opens on the favorites page, not on the first tab.
        assertEquals(Tabs.FAVORITES.ordinal(), pager.getCurrentItem());

        Menu menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_favorites_add_group).isVisible());
        // The clear-recents item is present but disabled here, while the routes filter stays
        // hidden off its own page.
        assertFalse(menu.findItem(R.id.menu_recents_clear_recents).isEnabled());
        assertFalse(menu.findItem(R.id.menu_routes_filter).isVisible());

        bar.selectTab(bar.getTabAt(Tabs.ROUTES.ordinal()));
        assertEquals(Tabs.ROUTES.ordinal(), pager.getCurrentItem());
        // onPrepareOptionsMenu is called directly so the visibility flags reflect the newly
        // selected page before they are read.
        main.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_favorites_add_stop).isVisible());
        assertTrue(menu.findItem(R.id.menu_routes_filter).isVisible());
        // Only the sort item that is not in effect is shown: while sorting by number the by-name
        // item shows, and after choosing by-name the by-number item appears.
        assertTrue(menu.findItem(R.id.menu_routes_sort_by_rtnm).isVisible());
        assertFalse(menu.findItem(R.id.menu_routes_sort_by_rt).isVisible());
        shadowOf(main).clickMenuItem(R.id.menu_routes_sort_by_rtnm);
        main.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_routes_sort_by_rt).isVisible());
        // "line" leaves three routes, the same count RoutesFlowTest gets with that query.
        RoutesFlowTest.filter(main, R.id.menu_routes_filter).setQuery("line", false);
        ListView routes = ((Routes) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Routes).findFirst().get()).getListView();
        RoutesFlowTest.await(() -> routes.getAdapter().getCount() == 3);

        // Moving the pager must also move the action bar's selected tab, the reverse of the
        // selectTab step above.
        pager.setCurrentItem(Tabs.NEARBY.ordinal());
        assertEquals(Tabs.NEARBY.ordinal(), bar.getSelectedNavigationIndex());
        main.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_routes_filter).isVisible());
    }
}
