/*
 * Robolectric tests of the Main activity's favorites tab. Each test first writes groups, a group
 * file, favorites and recents to the XML stores, then starts Main and drives the Favorites
 * fragment's list through its adapter, listeners, menus and dialogs. The assertions check both the
 * adapter's row layout and what the stores hold afterwards. The main looper is idled after each
 * click so posted work and dialogs are in place before the next step.
 */
package com.elvaza.cta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.adapters.FavoritesAdapter;
import com.elvaza.cta.adapters.FavoritesAdapter.ViewType;
import com.elvaza.cta.fragments.Favorites;
import com.elvaza.cta.model.Stop;
import com.elvaza.cta.model.XmlFavorites;
import com.elvaza.cta.model.XmlGroup;
import com.elvaza.cta.model.XmlGroups;
import com.elvaza.cta.model.XmlRecents;
import com.elvaza.cta.utils.ToggleableViewPager;

import java.util.HashMap;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTabTest {
    /**
     * Three bus stops built with the four-field Stop.get, without trDr; A is also the Home group's
     * only stop.
     */
    static final HashMap<String, String> A = Stop.get("22", "North Bound", "1901", "Clark & Lake");
    static final HashMap<String, String> B = Stop.get("36", "North Bound", "3600", "State & Lake");
    static final HashMap<String, String> C = Stop.get("72", "East Bound", "7203", "North & Clark");

    private Main main;
    private Favorites fragment;
    private FavoritesAdapter adapter;
    private ListView list;

    /** Rows: groups Home (holding A), Work; header; favorites A, B, C; header; recents of two stops. */
    @Before
    public void startOnTheFavoritesTab() {
        // The stores are written before setupActivity so the tab lists them as soon as Main
        // starts.
        Context context = RuntimeEnvironment.getApplication();
        XmlGroups groups = new XmlGroups();
        groups.add(group("g1", "Home"));
        groups.add(group("g2", "Work"));
        groups.write(context);
        XmlGroup home = new XmlGroup("g1");
        home.add(A);
        home.write(context);
        XmlFavorites favorites = new XmlFavorites();
        // The order A, B, C is what the drop test starts from.
        for (HashMap<String, String> stop : new HashMap[] { A, B, C })
            favorites.add(stop);
        favorites.write(context);
        XmlRecents recents = new XmlRecents();
        recents.add(Stop.get("22", "South Bound", "1912", "Clark & Lake"));
        recents.add(Stop.get("151", "North Bound", "15100", "Sheridan & Diversey"));
        recents.write(context);

        main = Robolectric.setupActivity(Main.class);
        // Main holds several fragments, and the favorites one is found by type; get() throws
        // NoSuchElementException if there is none.
        fragment = (Favorites) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Favorites).findFirst().get();
        adapter = (FavoritesAdapter) fragment.getListAdapter();
        list = fragment.getListView();
    }

    private static HashMap<String, String> group(String id, String name) {
        HashMap<String, String> group = new HashMap<String, String>();
        group.put("id", id);
        group.put("name", name);
        return group;
    }

    private void longPress(int position) {
        // Calls the long-click listener directly, with no view and with the position used as the
        // id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog okay(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * The latest dialog's view must be an EditText, or the cast throws; its text is set and then
     * confirmed.
     */
    private static AlertDialog named(String name) {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        return okay(dialog);
    }

    @Test
    public void listsTheStoresEditsThemAndOpensGroupsAndStops() throws Exception {
        // 9 rows: 2 groups, the favorites header, 3 favorites, the recents header and 2 recents,
        // so row 1 is Work.
        assertEquals(9, adapter.getCount());
        assertEquals("Work", ((TextView) adapter.getView(1, null, list).findViewById(R.id.favorites_name)).getText());

        shadowOf(main).clickMenuItem(R.id.menu_favorites_add_group);
        named("Gym");
        XmlGroups groups = new XmlGroups().read(main);
        // The new group is appended at index 2, after Home and Work. Its id must parse as a UUID,
        // or fromString throws and the test fails. The new group's row brings the count to 10.
        assertEquals("Gym", groups.get(2).get("name"));
        UUID.fromString(groups.get(2).get("id"));
        assertEquals(10, adapter.getCount());

        // With Gym added, row 4 is favorite A. Long-pressing it drops the count from 10 to 7, and
        // the pager then no longer intercepts a down event.
        longPress(4);
        assertEquals(7, adapter.getCount());
        ToggleableViewPager pager = main.findViewById(R.id.main_pager);
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        adapter.getView(0, null, list).findViewById(R.id.favorites_rename).performClick();
        named("House");
        assertEquals("House", new XmlGroups().read(main).get(0).get("name"));

        // Row 1 is Work, so the click starts GroupActivity with "g2" and "Work" as extras.
        list.performItemClick(null, 1, 1);
        Intent group = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("g2", group.getStringExtra("id"));
        assertEquals("Work", group.getStringExtra("name"));

        // Row 4 is favorite A, so the click opens predictions for its stop id.
        Intent predictions = RoutesFlowTest.click(main, list, 4);
        assertEquals(PredictionsActivity.class.getName(), predictions.getComponent().getClassName());
        assertEquals("1901", predictions.getStringExtra("stpid"));
    }

    @Test
    public void sectionsFollowTheCountsAndDropsAndRemovalsStayInTheirSection() {
        // Positions follow the counts. Groups take rows 0 and 1, so the favorites header is at 2
        // and favorites start at 3. Three favorites put the recents header at 3 + 3 = 6, with
        // recents from 7.
        assertEquals(2, adapter.getFavoritesHeaderPosition());
        assertEquals(3, adapter.getFavoritesOffset());
        assertEquals(6, adapter.getRecentsHeaderPosition());
        assertEquals(7, adapter.getRecentsOffset());
        assertEquals(ViewType.RECENTS_HEADER, adapter.getItemViewTypeEnum(6));
        assertEquals(ViewType.RECENT, adapter.getItemViewTypeEnum(8));

        // After the two drops the store holds B first and A third; only the stored order is
        // checked.
        fragment.drop(1, 0);
        fragment.drop(3, 5);
        XmlFavorites favorites = new XmlFavorites().read(main);
        assertEquals(B, favorites.get(0));
        assertEquals(A, favorites.get(2));

        // remove(1) takes out Home and empties g1's stop file, leaving Work. remove(0) then leaves
        // no groups, so the favorites header goes (-1), row 0 is a favorite and the recents header
        // moves to 3.
        fragment.remove(1);
        XmlGroups groups = new XmlGroups().read(main);
        assertEquals(1, groups.size());
        assertEquals("Work", groups.get(0).get("name"));
        assertTrue(new XmlGroup("g1").read(main).isEmpty());
        fragment.remove(0);
        assertEquals(-1, adapter.getFavoritesHeaderPosition());
        assertEquals(ViewType.FAVORITE, adapter.getItemViewTypeEnum(0));
        assertEquals(ViewType.RECENTS_HEADER, adapter.getItemViewTypeEnum(3));
    }

    @Test
    public void changeGroupCommitsOnlyTheRowsClickedAnOddNumberOfTimes() {
        // Row 3 is favorite A; the long press makes the change-group button available on its row.
        longPress(3);
        adapter.getView(3, null, list).findViewById(R.id.favorites_change_group).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog choices = shadowOf(dialog);
        // Items 0 and 2 are clicked once and item 1 twice. The assertions show A leaving the
        // favorites while staying in g1 and joining g2.
        choices.clickOnItem(0);
        choices.clickOnItem(1);
        choices.clickOnItem(1);
        choices.clickOnItem(2);
        okay(dialog);

        assertFalse(new XmlFavorites().read(main).contains(A));
        assertTrue(new XmlGroup("g1").read(main).contains(A));
        assertTrue(new XmlGroup("g2").read(main).contains(A));
        assertEquals(5, adapter.getCount());
    }

    @Test
    public void recentsAreClearedWhenALongPressIsConfirmed() {
        // Row 7 is the first recent. Confirming the dialog empties the recents store and removes
        // the two recents and their header, leaving 9 - 3 = 6 rows.
        longPress(7);
        okay(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(new XmlRecents().read(main).isEmpty());
        assertEquals(6, adapter.getCount());
        // onPrepareOptionsMenu is called by hand so the menu reflects the now empty store before
        // the clear item is checked.
        main.onPrepareOptionsMenu(shadowOf(main).getOptionsMenu());
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_recents_clear_recents).isEnabled());
    }
}
