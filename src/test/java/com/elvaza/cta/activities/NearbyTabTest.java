/*
 * Tests the Nearby tab. The shadow location manager is given a last known GPS fix before Main is
 * built, the Nearby fragment is found after its tab is selected, and the test then waits for the
 * loader to fill the list. Rows are checked through the adapter's cursor for ascending
 * distance_sq, and through rendered views for names and other routes; tapping a bus stop must
 * start predictions for it. Without a fix, the empty text shows the no-location string.
 */
package com.elvaza.cta.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.elvaza.cta.R;
import com.elvaza.cta.adapters.NearbyAdapter;
import com.elvaza.cta.fragments.Nearby;
import com.elvaza.cta.model.Tabs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearbyTabTest {

    /**
     * Selecting the tab through the action bar drives the pager to the Nearby page; the fragment
     * is then found by type among the fragment manager's fragments.
     */
    private static Nearby nearbyTab() {
        Main main = Robolectric.setupActivity(Main.class);
        main.getSupportActionBar().setSelectedNavigationItem(Tabs.NEARBY.ordinal());
        return (Nearby) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Nearby).findFirst().get();
    }

    @Test
    public void listsBothKindsOfStopsNearestFirstAndATapOpensPredictions() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The fix is placed at the Lake station coordinates and stamped with the current time, and
        // it must be set before the tab is built so the first query uses it.
        Location lake = new Location(LocationManager.GPS_PROVIDER);
        lake.setLatitude(41.8849);
        lake.setLongitude(-87.6276);
        lake.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, lake);

        Nearby nearby = nearbyTab();
        ListView list = nearby.getListView();
        // The test waits until exactly 20 rows have loaded, the list size in this setup.
        RoutesFlowTest.await(() -> list.getAdapter().getCount() == 20);
        Cursor rows = ((NearbyAdapter) nearby.getListAdapter()).getCursor();
        // last starts at -1, so the first row passes even at distance 0, and every later
        // distance_sq must be at least the one before it.
        double last = -1;
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            double distance = rows.getDouble(rows.getColumnIndex("distance_sq"));
            assertTrue(distance >= last);
            last = distance;
        }
        assertEquals("Lake", RoutesFlowTest.text(list, 0, R.id.nearby_stpnm));
        // The fix sits on Lake, so its distance renders as 0.0.
        assertEquals("0.0", RoutesFlowTest.text(list, 0, R.id.nearby_distance));
        assertEquals("State & Lake", RoutesFlowTest.text(list, 1, R.id.nearby_stpnm));
        assertEquals("36", RoutesFlowTest.text(list, 1, R.id.nearby_other_rts));

        // Row 1 is the bus stop State & Lake, and its tap must start PredictionsActivity with
        // stpid 3613.
        Intent predictions = RoutesFlowTest.click(nearby.getActivity(), list, 1);
        assertEquals(PredictionsActivity.class.getName(), predictions.getComponent().getClassName());
        assertEquals("3613", predictions.getStringExtra("stpid"));
    }

    @Test
    public void withoutALocationItSaysSo() {
        // No fix is set in this test, so the tab has no location and shows the no_location string.
        Nearby nearby = nearbyTab();
        assertEquals(nearby.getString(R.string.no_location),
                ((TextView) nearby.getView().findViewById(R.id.empty_text)).getText().toString());
    }
}
