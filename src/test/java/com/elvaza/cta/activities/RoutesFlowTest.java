/*
 * Walks the route-picking screens and checks their filtering, sorting and where the chosen stop
 * goes. The static helpers wait on loaders by idling the main looper, read rendered row text,
 * click rows and capture the started intent, and start activities from intents. Sort choices are
 * kept in default shared preferences, so a new activity is built to show that a choice was
 * remembered; the origin extra decides whether a picked stop is saved to favorites and returns to
 * Main, or is saved to group g1 and returns to GroupActivity.
 */
package com.elvaza.cta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.model.Origin;
import com.elvaza.cta.model.Stop;
import com.elvaza.cta.model.XmlFavorites;
import com.elvaza.cta.model.XmlGroup;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoutesFlowTest {

    /** The loaders query on a background thread: run the main looper until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 rounds with a 10 ms sleep in each; the final assertTrue fails the test
        // if done never holds, and nothing is returned, unlike PredictionsTest.await.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static ListView awaitRows(Activity activity, int count) throws InterruptedException {
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter is null until the loader's first result, and the count must match exactly,
        // so a query still narrowing the list does not end the wait early.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static String text(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        // An id of 0 means the row view itself is the TextView.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    static Intent click(Activity activity, ListView list, int position) throws InterruptedException {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // peekNextStartedActivity leaves the intent queued, so the getNextStartedActivity call
        // after it still returns that intent.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> c, Intent intent) {
        // setClass changes the intent passed in and points it at c, so an intent a screen started,
        // or an empty one, can be built into any activity.
        return Robolectric.buildActivity(c, intent.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    static SearchView filter(Activity activity, int id) {
        // The filter item's action view is a SearchView; callers call setQuery with submit false,
        // which filters as the user types.
        return (SearchView) MenuItemCompat.getActionView(shadowOf(activity).getOptionsMenu().findItem(id));
    }

    @Test
    public void busStopFromRoutesIsAddedToFavorites() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_favorites_add_stop);
        RoutesActivity routes = start(RoutesActivity.class, shadowOf(main).getNextStartedActivity());
        // Opened from Main's add-stop item, the routes list holds 7 rows.
        ListView list = awaitRows(routes, 7);
        // Train lines come first, as colour bars.
        View red = list.getAdapter().getView(0, null, list);
        // The first row is a train line, shown as a colour bar with its route number hidden.
        assertEquals(View.VISIBLE, red.findViewById(R.id.routes_color).getVisibility());
        assertEquals(View.GONE, red.findViewById(R.id.routes_rt).getVisibility());
        assertEquals("22", text(list, 3, R.id.routes_rt));

        Intent intent = click(routes, list, 3);
        DirectionsActivity directions = start(DirectionsActivity.class, intent);
        list = awaitRows(directions, 2);
        assertEquals("North Bound", text(list, 0, 0));

        StopsActivity stops = start(StopsActivity.class, click(directions, list, 0));
        list = awaitRows(stops, 4);
        // "lake" narrows the 4 stops to Clark & Lake alone.
        filter(stops, R.id.menu_stops_filter).setQuery("lake", false);
        list = awaitRows(stops, 1);
        intent = click(stops, list, 0);

        // Coming from favorites, picking a stop returns to Main and saves the stop in the
        // favorites file.
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        assertTrue(new XmlFavorites().read(stops).contains(Stop.get("22", "North Bound", "1901", "Clark & Lake")));
    }

    @Test
    public void filterMatchesPartOfNumberOrNameAndSaysWhenNothingMatches() throws Exception {
        RoutesActivity routes = start(RoutesActivity.class, new Intent());
        awaitRows(routes, 7);
        SearchView filter = filter(routes, R.id.menu_routes_filter);
        // "line" leaves 3 routes, "15" matches part of a route number and leaves only Sheridan,
        // and "zz" matches nothing.
        filter.setQuery("line", false);
        awaitRows(routes, 3);
        filter.setQuery("15", false);
        assertEquals("Sheridan", text(awaitRows(routes, 1), 0, R.id.routes_rtnm));
        filter.setQuery("zz", false);
        awaitRows(routes, 0);
        // The empty text repeats the query, so a different query must change the message.
        assertEquals("No routes matching 'zz'", ((TextView) routes.findViewById(R.id.empty_text)).getText().toString());
    }

    @Test
    public void sortByNameIsRememberedAndSortItemsSwitch() throws Exception {
        RoutesActivity routes = start(RoutesActivity.class, new Intent());
        awaitRows(routes, 7);
        shadowOf(routes).clickMenuItem(R.id.menu_routes_sort_by_rtnm);
        // Sorting by name reloads the list on a background thread, so the test waits for Broadway
        // to reach the top.
        await(() -> text(routes.findViewById(android.R.id.list), 0, R.id.routes_rtnm).equals("Broadway"));
        Menu menu = shadowOf(routes).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_routes_sort_by_rt).isVisible());
        assertFalse(menu.findItem(R.id.menu_routes_sort_by_rtnm).isVisible());

        // A new RoutesActivity starts already sorted by name, which proves the choice was stored
        // and not just kept on the screen.
        RoutesActivity again = start(RoutesActivity.class, new Intent());
        assertEquals("Broadway", text(awaitRows(again, 7), 0, R.id.routes_rtnm));
    }

    @Test
    public void unknownStoredSortFallsBackToNumber() throws Exception {
        // routes_orderBy is the stored sort key; a value the screen does not recognize must fall
        // back to number order, which puts Red Line first.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("routes_orderBy", "rtnm DESC").commit();
        RoutesActivity routes = start(RoutesActivity.class, new Intent());
        assertEquals("Red Line", text(awaitRows(routes, 7), 0, R.id.routes_rtnm));
    }

    @Test
    public void trainStationsSortByOrderAndGoToTheGroup() throws Exception {
        // The group origin and the id and name extras are passed in by hand, and click() carries
        // them on to the stops screen.
        TrainDirectionsActivity directions = start(TrainDirectionsActivity.class, new Intent()
                .putExtra("rt", "Brn").putExtra("origin", Origin.GROUP_ADD_A_STOP)
                .putExtra("id", "g1").putExtra("name", "Home"));
        ListView list = awaitRows(directions, 2);
        assertEquals("Loop", text(list, 1, 0));
        Intent intent = click(directions, list, 1);

        TrainStopsActivity stops = start(TrainStopsActivity.class, intent);
        // Stations open sorted alphabetically, with Belmont first.
        assertEquals("Belmont", text(awaitRows(stops, 5), 0, 0));
        shadowOf(stops).clickMenuItem(R.id.menu_train_stops_sort_by_stop_order);
        await(() -> text(stops.findViewById(android.R.id.list), 0, 0).equals("Kimball"));
        Menu menu = shadowOf(stops).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_train_stops_sort_alphabetically).isVisible());

        // The same intent builds a second stops screen, which must open in stop order without
        // another menu click.
        TrainStopsActivity again = start(TrainStopsActivity.class, intent);
        list = awaitRows(again, 5);
        assertEquals("Kimball", text(list, 0, 0));
        intent = click(again, list, 0);

        // With the group origin, picking Kimball returns to GroupActivity for g1 and saves the
        // station in that group.
        assertEquals(GroupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("g1", intent.getStringExtra("id"));
        assertTrue(new XmlGroup("g1").read(again).contains(Stop.get("Brn", "South Bound", "5", "41290", "Kimball")));
    }
}
