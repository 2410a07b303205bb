/*
 * Exercises the follow-a-vehicle screens end to end under Robolectric. A predictions screen is
 * built from a tapped stop, an arrival row is tapped to open its popup, "Follow" is picked, and
 * the intent that choice recorded is built into the follow activity, which is then polled until
 * its list fills. Each test that sets transit.now clears it in finally, so no later test inherits
 * it. The failure cases build the follow activities straight from intents carrying unknown ids, or
 * send HTTP through a refusing proxy, and then read the empty text or the retry bar.
 */
package com.elvaza.cta.activities;

import static com.elvaza.cta.activities.PredictionsTest.await;
import static com.elvaza.cta.activities.PredictionsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cocosw.undobar.UndoBarController;
import com.elvaza.cta.R;
import com.elvaza.cta.fragments.Predictions;

import java.time.Duration;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Following a bus and a train run from the predictions screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    @BeforeClass
    public static void server() throws Exception {
        // Runs once, before any test in the class, so every screen's loader reaches the stub
        // server; JUnit requires the method to be static.
        transit.TransitServer.start(80);
    }

    /** Picks "Follow" in the popup a row's tap opened; answers the screen it starts, loaded. */
    private static <T extends ListFragmentActivity> T follow(BaseFragmentActivity from, Class<T> type)
            throws InterruptedException {
        // Relies on the caller having already tapped a row: choose reads the latest popup window,
        // so without that tap it would pick from a stale or absent popup.
        PredictionsTest.choose("Follow");
        // getNextStartedActivity pops the intent that the Follow choice recorded on the source
        // screen; setup() carries the new activity through create, start and resume, so its loader
        // starts here.
        T activity = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
        // The list loads on a background thread, so the main looper is idled until rows appear;
        // await throws "timed out" after its 400 rounds.
        await(() -> activity.getListView().getCount() > 0);
        return activity;
    }

    /**
     * Every bus test uses route 22 North Bound with curStpid 1902; only the vehicle id varies, and
     * 9999 is the one the error tests rely on.
     */
    private static Intent bus(String vid) {
        return new Intent().putExtra("vid", vid).putExtra("rt", "22").putExtra("dir", "North Bound")
                .putExtra("curStpid", "1902");
    }

    @Test
    public void followingABusListsItsComingStopsMarksItsOwnAndOpensAnother() throws Exception {
        System.setProperty("transit.now", "2024-05-06T17:01:00Z"); // a #22 bus left Clark & Harrison at 12:00
        try {
            PredictionsActivity predictions = PredictionsTest.busStop("Clark & Lake");
            ListView arrivals = ((Predictions) PredictionsTest.page(predictions, 0)).getListView();
            // The first row containing "min" is an arrival row, and tapping it opens the popup
            // that follow() picks from.
            tap(arrivals, "min");
            FollowBusActivity activity = follow(predictions, FollowBusActivity.class);

            ListView list = activity.getListView();
            // Each row's eta must equal busEta recomputed from its own tmstmp and prdtm, so the
            // screen's rounding is checked on every coming stop, not just the first.
            for (int i = 0; i < list.getCount(); i++) {
                Map<String, String> prd = (Map<String, String>) list.getItemAtPosition(i);
                assertEquals(PredictionsTest.busEta(prd), prd.get("eta"));
            }
            // The current loader is kept so the test can prove that both the refresh item and the
            // timer replace it rather than reuse it.
            Loader<?> loader = activity.getSupportLoaderManager().getLoader(0);
            shadowOf(activity).clickMenuItem(R.id.menu_follow_refresh);
            shadowOf(Looper.getMainLooper()).idle();
            // The first argument is evaluated before the assignment in the second, so this
            // compares the old loader with the new one and leaves the new one in loader for the
            // timed check.
            assertNotSame(loader, loader = activity.getSupportLoaderManager().getLoader(0));
            // Waiting for the load to end keeps an unfinished refresh from being mistaken for the
            // timed one below.
            await(() -> !activity.isLoading);
            // Advancing the looper clock by a minute fires the screen's periodic refresh, which
            // must restart loader 0 once more.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            assertNotSame(loader, activity.getSupportLoaderManager().getLoader(0));
            await(() -> !activity.isLoading);

            // A plain stop row opens predictions for that stop; the intent carries stpid 1902 for
            // Clark & North.
            tap(list, "Clark & North");
            assertEquals("1902", await(() -> shadowOf(activity).getNextStartedActivity()).getStringExtra("stpid"));
            // The row prefixed with ▶ is the stop the follow screen was opened from, and tapping
            // it closes the screen instead of starting another.
            tap(list, "\u25B6 Clark & Lake");
            assertTrue(activity.isFinishing());
        } finally {
            System.clearProperty("transit.now");
        }
    }

    @Test
    public void followingATrainRunListsItsComingStations() throws Exception {
        System.setProperty("transit.now", "2024-05-06T17:02:00Z"); // a Red Line run left 95th at 12:00
        try {
            TrainPredictionsActivity predictions = PredictionsTest.station("Lake");
            // Page 0 shows direction 1; arrivals() checks every ETA there, and the tap goes to the
            // first arrival whose isSch is "0".
            PredictionsTest.tapArrival(PredictionsTest.arrivals(predictions, 0, "1"), "isSch", "0");
            FollowTrainActivity activity = follow(predictions, FollowTrainActivity.class);

            // The run number after "Run #" comes from the stub data, so only the prefix is
            // checked.
            assertTrue(activity.getSupportActionBar().getTitle().toString().startsWith("Red Line · Run #"));
            ListView list = activity.getListView();
            for (int i = 0; i < list.getCount(); i++) {
                Map<String, String> eta = (Map<String, String>) list.getItemAtPosition(i);
                // Train ETAs must equal the whole minutes from prdt to arrT, with the same parsing
                // the predictions test uses.
                assertEquals(Long.toString(PredictionsTest.minutes(eta.get("prdt"), eta.get("arrT"))), eta.get("eta"));
            }
            tap(list, "\u25B6 Lake");
            assertTrue(activity.isFinishing());
        } finally {
            System.clearProperty("transit.now");
        }
    }

    @Test
    public void unknownRunsAndBusesShowTheErrorTheCodeGives() throws Exception {
        // Run 999 is unknown to the stub server, so the list stays empty and emptyText shows the
        // message the server returned for it.
        FollowTrainActivity run = Robolectric.buildActivity(FollowTrainActivity.class, new Intent()
                .putExtra("runnumber", "999").putExtra("rt", "Red").putExtra("rtnm", "Red Line")
                .putExtra("destNm", "Howard").putExtra("curStpid", "41220")).setup().get();
        await(() -> "Unable to determine the stops of this run".equals(run.emptyText.getText().toString()));
        FollowBusActivity bus = Robolectric.buildActivity(FollowBusActivity.class, bus("9999")).setup().get();
        await(() -> "No data found for parameter".equals(bus.emptyText.getText().toString()));
    }

    @Test
    public void aFailedConnectionShowsTheRetryBarAndRetryLoadsAgain() throws Exception {
        // Both properties are set before the activity is built, so its first load fails and the
        // retry bar appears.
        System.setProperty("http.proxyHost", "127.0.0.1"); // a proxy that refuses every connection
        System.setProperty("http.proxyPort", "9");
        FollowBusActivity activity;
        ViewGroup bar;
        try {
            activity = Robolectric.buildActivity(FollowBusActivity.class, bus("9999")).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // findViewWithTag returns null until the bar is attached, and await keeps polling
            // through those nulls.
            bar = await(() -> (ViewGroup) content.findViewWithTag(UndoBarController.TAG));
        } finally {
            // The proxy is cleared as soon as the bar is found, so the retry below goes straight
            // to the stub server.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // The bar's second child is clicked as the retry control; a fresh load must then reach the
        // server.
        bar.getChildAt(1).performClick();
        FollowBusActivity retried = activity;
        // The same message as for the unknown bus proves that the retried request got an answer
        // from the server.
        await(() -> "No data found for parameter".equals(retried.emptyText.getText().toString()));
    }
}
