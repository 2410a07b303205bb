/*
 * Exercises the stop search screen under Robolectric with helpers shared from RoutesFlowTest.
 * start shows an activity for an intent, awaitRows waits for a list with a given row count, click
 * taps a row and returns the intent it started, and await polls a condition. A query arrives
 * either through Main's search view or as a hand-built search intent. Each test then reads the
 * banner, the rows or the empty view.
 */
package com.elvaza.cta.activities;

import static com.elvaza.cta.activities.RoutesFlowTest.awaitRows;
import static com.elvaza.cta.activities.RoutesFlowTest.click;
import static com.elvaza.cta.activities.RoutesFlowTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.model.Origin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Builds the intent that the platform search delivers, with the text under
     * SearchManager.QUERY, so a test can skip the Main flow.
     */
    private static SearchActivity search(String query) {
        return start(SearchActivity.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
    }

    /**
     * toString makes both sides of assertEquals Strings, whatever CharSequence the view holds.
     */
    private static String banner(SearchActivity activity) {
        return ((TextView) activity.findViewById(R.id.banner_text)).getText().toString();
    }

    @Test
    public void searchListsBusAndTrainStopsAndOpensPredictions() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        RoutesFlowTest.filter(main, R.id.menu_main_search).setQuery("belmont", true);
        // The shadow records the intent Main asked to start instead of launching it, so the test
        // starts SearchActivity with that recorded intent itself.
        SearchActivity activity = start(SearchActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = awaitRows(activity, 8);
        assertEquals("8 STOPS FOUND", banner(activity));
        // Train stations come first; a bus row shows its route number.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.search_color).getVisibility());
        assertEquals("36", ((TextView) list.getAdapter().getView(4, null, list).findViewById(R.id.search_rt)).getText());

        // Row 4 is a route 36 stop, and its intent carries both its own stop id and the opposite
        // direction's stop id.
        Intent intent = click(activity, list, 4);
        assertEquals(PredictionsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3602", intent.getStringExtra("stpid"));
        assertEquals("3611", intent.getStringExtra("opp_stpid"));
        assertEquals(Origin.SEARCH, intent.getSerializableExtra("origin"));
    }

    @Test
    public void bannerSaysOneStopOrNoStops() throws Exception {
        SearchActivity one = search("hollywood");
        awaitRows(one, 1);
        assertEquals("1 STOP FOUND", banner(one));
        SearchActivity none = search("zzz");
        // An empty result produces no rows, so the test waits for the banner text instead.
        RoutesFlowTest.await(() -> banner(none).length() > 0);
        assertEquals("NO STOPS FOUND", banner(none));
    }

    @Test
    public void failingQueryShowsTheDatabaseError() throws Exception {
        // The test relies on the unbalanced quote to make the database query fail.
        SearchActivity activity = search("\"lake");
        TextView empty = activity.findViewById(R.id.empty_text);
        RoutesFlowTest.await(() -> empty.getText().length() > 0);
        assertEquals(activity.getString(R.string.database_error), empty.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_warning_icon).getVisibility());
    }
}
