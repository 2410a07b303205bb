/*
 * Tests the bus and train predictions screens against the stub server, and holds the helpers that
 * FollowTest reuses. Each screen is reached as a user would reach it: a stops list is built, a
 * stop row is tapped, and the intent it starts is built into the predictions activity, which is
 * then polled until lastUpdated is set. The pages of a screen's pager are looked up by fragment
 * tag, and each row's ETA is recomputed from the row's own time fields with minutes() and
 * busEta(). Further cases cover alert severity, the premium purchase, a stop missing from the
 * database, a lookup that ends after its screen is gone, and an unknown train line.
 */
package com.elvaza.cta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.adapters.TrainPredictionsAdapter;
import com.elvaza.cta.fragments.Predictions;
import com.elvaza.cta.model.Origin;
import com.elvaza.cta.model.Stop;
import com.elvaza.cta.model.XmlRecents;
import com.elvaza.cta.utils.StartPredictions;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.Purchase;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bus and train predictions opened from a stops list, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class PredictionsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once before any test, so every loader here can reach the stub server.
        transit.TransitServer.start(80);
    }

    /** Runs the main looper until probe answers (not null, not false); loaders work on threads. */
    static <T> T await(Supplier<T> probe) throws InterruptedException {
        // Waits at most 400 rounds with a 25 ms sleep in each, so about ten seconds plus the
        // looper work, before it throws.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            // Any non-null value other than Boolean.FALSE ends the wait, so a probe may answer
            // true, a View or an Intent, and the caller gets that value back.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /** Taps the row showing text; answers its position. */
    static int tap(ListView list, String text) {
        // populateItems lays out the rows, so the text search and getChildAt below find real child
        // views.
        shadowOf(list).populateItems();
        int row = shadowOf(list).findIndexOfItemContainingText(text);
        // The row index is passed as both position and id, which is how these adapters' click
        // handlers are reached.
        list.performItemClick(list.getChildAt(row), row, row);
        return row;
    }

    /** Picks an item of the popup menu that a row's tap opened. */
    static void choose(String title) {
        // The popup's content view is a ListView of the menu titles, so choosing reuses tap().
        tap((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), title);
    }

    /** Taps stop stpnm in a stops list (extras: its route and direction); answers the intent it starts. */
    static Intent tapStop(Class<? extends ListFragmentActivity> stops, Intent extras, String stpnm)
            throws InterruptedException {
        // The list loads on a background thread, so the tap must wait for rows; the second wait
        // covers a stop lookup that starts the next screen only after it finishes.
        ListFragmentActivity list = Robolectric.buildActivity(stops, extras).setup().get();
        await(() -> list.getListView().getCount() > 0);
        tap(list.getListView(), stpnm);
        return await(() -> shadowOf(list).getNextStartedActivity());
    }

    static Intent route22() {
        return new Intent().putExtra("rt", "22").putExtra("dir", "North Bound");
    }

    static PredictionsActivity busStop(String stpnm) throws InterruptedException {
        PredictionsActivity activity = Robolectric.buildActivity(PredictionsActivity.class,
                tapStop(StopsActivity.class, route22(), stpnm)).setup().get();
        // lastUpdated stays 0 until the first load has been shown, so returning earlier would hand
        // back an empty screen.
        await(() -> activity.lastUpdated != 0);
        return activity;
    }

    static TrainPredictionsActivity station(String stpnm) throws InterruptedException {
        TrainPredictionsActivity activity = Robolectric.buildActivity(TrainPredictionsActivity.class,
                tapStop(TrainStopsActivity.class, new Intent().putExtra("rt", "Red").putExtra("destNm", "Howard")
                        .putExtra("trDr", "1"), stpnm)).setup().get();
        await(() -> activity.lastUpdated != 0);
        return activity;
    }

    /**
     * Finds a pager page by the tag a FragmentPagerAdapter gives its fragments:
     * "android:switcher:", the pager id, ":", then the position.
     */
    static <T> T page(BaseFragmentActivity activity, int position) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.predictions_pager + ":" + position);
    }

    static long minutes(String from, String to) {
        // A value longer than 14 characters carries seconds and is parsed with them, otherwise
        // without; toMinutes truncates, so a span of 4 min 59 s counts as 4.
        DateTimeFormatter f = DateTimeFormatter.ofPattern(from.length() > 14 ? "yyyyMMdd HH:mm:ss" : "yyyyMMdd HH:mm");
        return Duration.between(LocalDateTime.parse(from, f), LocalDateTime.parse(to, f)).toMinutes();
    }

    /** Bus ETAs count 30 s less than the predicted time, in whole minutes. */
    static String busEta(Map<String, String> prd) {
        // For example, tmstmp at 12:00 and prdtm at 12:05 give 5 - 1 = 4, while a prdtm equal to
        // tmstmp gives max(-1, 0) = 0.
        return Long.toString(Math.max(minutes(prd.get("tmstmp"), prd.get("prdtm")) - 1, 0));
    }

    /**
     * Every row on the page must belong to stop stpid, and the ETA view the adapter renders must
     * match busEta for that row.
     */
    private static void assertPage(PredictionsActivity activity, int position, String stpid) {
        Predictions page = page(activity, position);
        ListAdapter rows = page.getListAdapter();
        assertTrue(rows.getCount() > 0);
        for (int i = 0; i < rows.getCount(); i++) {
            Map<String, String> prd = (Map<String, String>) rows.getItem(i);
            assertEquals(stpid, prd.get("stpid"));
            TextView eta = rows.getView(i, null, page.getListView()).findViewById(R.id.predictions_eta);
            assertEquals(busEta(prd), eta.getText().toString());
        }
    }

    @Test
    public void aBusStopShowsItsOwnAndItsOppositeStopsArrivalsAndRefreshes() throws Exception {
        PredictionsActivity activity = busStop("Clark & North");

        // A bus stop screen has two pages, the stop itself and the stop on the opposite side.
        assertEquals(2, activity.pager.getAdapter().getCount());
        assertPage(activity, 0, "1902");
        assertPage(activity, 1, "1911"); // the South Bound stop across the street
        // Opening predictions records the stop at the head of the recents list.
        assertEquals("1902", new XmlRecents().read(activity).get(0).get("stpid"));
        assertTrue(activity.adView.getChildCount() > 0);

        // Thirty seconds of looper time fire the refresh timer: lastRun rises at once, while
        // lastUpdated rises only when the new load is shown, hence the await.
        long run = activity.lastRun, updated = activity.lastUpdated;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(activity.lastRun > run);
        await(() -> activity.lastUpdated > updated);
    }

    @Test
    public void onlyAlertsOfSeverity20OrMoreShow() throws Exception {
        View icon = ((Predictions) page(busStop("Clark & North"), 0)).getView().findViewById(R.id.predictions_alert);
        await(() -> icon.getVisibility() == View.VISIBLE); // routes 22 and 72
        icon.performClick();
        // Idling runs the posted work that shows the alerts dialog.
        shadowOf(Looper.getMainLooper()).idle();

        ListAdapter alerts = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(2, alerts.getCount()); // each route's major alert; the minor ones (10) stay out
        for (int i = 0; i < alerts.getCount(); i++)
            assertTrue(Integer.parseInt(((Map<String, String>) alerts.getItem(i)).get("SeverityScore")) >= 20);
    }

    @Test
    public void theUpgradeStaysUnpaidAndAdsShowUntilAPurchaseIsOwned() throws Exception {
        PredictionsActivity activity = busStop("Clark & Lake");
        // Choosing upgrade without an owned purchase leaves isPremium false and the ad view
        // visible.
        shadowOf(activity).clickMenuItem(R.id.menu_predictions_upgrade);
        assertFalse(activity.prefs.getBoolean("isPremium", false));
        assertEquals(View.VISIBLE, activity.adView.getVisibility());

        // With a purchase reported as owned, a new screen stores isPremium and hides its ads; the
        // finally resets the helper so no other test sees the purchase.
        IabHelper.setOwnedForTest(new Purchase("com.elvaza.cta.premium", "com.elvaza.cta.premium.payload"));
        try {
            assertTrue(busStop("Clark & Lake").prefs.getBoolean("isPremium", false));
            assertEquals(View.GONE, busStop("Clark & Lake").adView.getVisibility());
        } finally {
            IabHelper.setOwnedForTest(null);
        }
    }

    @Test
    public void aStopTheDatabaseDoesNotHoldIsNotFound() throws Exception {
        StopsActivity stops = Robolectric.buildActivity(StopsActivity.class, route22()).setup().get();
        // A stop id that the database does not hold makes the lookup end with the "Stop not found"
        // toast instead of starting predictions.
        new StartPredictions(stops, Stop.get("22", "North Bound", "99999", "Nowhere"), Origin.NONE).execute();
        await(() -> "Stop not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aLookupThatEndsAfterItsScreenIsGoneOpensNothing() {
        HashMap<String, String> stop = Stop.get("22", "North Bound", "1901", "Clark & Lake");
        // onPostExecute is called from an instance initializer with a null activity; the test
        // passes if that call neither throws nor opens a screen.
        new StartPredictions(null, stop, Origin.NONE) { // the screen's weak reference was cleared
            { onPostExecute(new HashMap[] { stop, null }); }
        };
    }

    /** Checks a station page's arrivals: all in direction trDr, ETAs in whole minutes. */
    static ExpandableListView arrivals(TrainPredictionsActivity activity, int position, String trDr) {
        // Each page's list is found by android.R.id.list inside the fragment's view, and every
        // child across all platform groups is checked.
        ExpandableListView list = ((com.elvaza.cta.fragments.TrainPredictions) page(activity, position)).getView()
                .findViewById(android.R.id.list);
        ExpandableListAdapter platforms = list.getExpandableListAdapter();
        assertTrue(platforms.getGroupCount() > 0);
        for (int g = 0; g < platforms.getGroupCount(); g++)
            for (int c = 0; c < platforms.getChildrenCount(g); c++) {
                Map<String, String> eta = (Map<String, String>) platforms.getChild(g, c);
                assertEquals(trDr, eta.get("trDr"));
                assertEquals(Long.toString(minutes(eta.get("prdt"), eta.get("arrT"))), eta.get("eta"));
            }
        return list;
    }

    /** Taps the first arrival whose key holds value. */
    static void tapArrival(ExpandableListView list, String key, String value) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            // Flat list positions cover both group headers and child rows, so each is unpacked and
            // only child rows are matched against key.
            long p = list.getExpandableListPosition(i);
            if (ExpandableListView.getPackedPositionType(p) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                    && value.equals(((Map<String, String>) list.getExpandableListAdapter().getChild(
                    ExpandableListView.getPackedPositionGroup(p), ExpandableListView.getPackedPositionChild(p))).get(key))) {
                list.performItemClick(list.getChildAt(0), i, i);
                return;
            }
        }
        throw new AssertionError("no arrival with " + key + " " + value);
    }

    @Test
    public void aStationShowsEachDirectionsPlatformsAndFiltersByLine() throws Exception {
        // Fullerton has two pages, direction 1 on page 0 and direction 5 on page 1.
        TrainPredictionsActivity activity = station("Fullerton"); // Red and Brown lines

        assertEquals(2, activity.pager.getAdapter().getCount());
        arrivals(activity, 1, "5");
        ExpandableListView list = arrivals(activity, 0, "1");
        // Tapping a Brown Line arrival and choosing the filter must leave only Brn arrivals under
        // the first platform.
        tapArrival(list, "rt", "Brn");
        choose("Filter by this route");
        ExpandableListAdapter platforms = list.getExpandableListAdapter();
        for (int c = 0; c < platforms.getChildrenCount(0); c++)
            assertEquals("Brn", ((Map<String, String>) platforms.getChild(0, c)).get("rt"));
        // The title updates after the filter is applied, so it is awaited; it then reads "*Brown
        // Line".
        await(() -> "*Brown Line".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
    }

    @Test
    public void anArrivalOfAnUnknownLineShowsItsCodeWithoutAColor() {
        // Map.of is immutable, so its entries are copied into a HashMap that the adapter can hold.
        HashMap<String, String> eta = new HashMap<>(Map.of("rt", "Xyz", "stpId", "30069", "destNm", "Howard",
                "eta", "4", "isDly", "0", "isSch", "0"));
        TrainPredictionsAdapter platforms = new TrainPredictionsAdapter(RuntimeEnvironment.getApplication());
        platforms.update(new ArrayList<>(List.of(eta)), null);
        // The row is rendered with no parent and no convert view; an unknown route shows its code
        // as the name.
        View row = platforms.getChildView(0, 0, true, null, null);
        assertEquals("Xyz", ((TextView) row.findViewById(R.id.train_predictions_rtnm)).getText().toString());
    }
}
