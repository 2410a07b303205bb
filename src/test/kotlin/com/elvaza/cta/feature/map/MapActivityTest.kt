/*
 * Opens MapActivity under Robolectric with fine-location permission granted and, where a test
 * wants one, a faked last known GPS fix, then waits for the GoogleMap to fill with markers. Bus
 * stops appear as plain markers titled with the stop name, and stations as markers tagged with a
 * ClusterItem. Tests click these markers as a user would. They check the marker icons, the
 * MapViewModel selection, and the PredictionsActivity intent with Origin.MAP, whose up action
 * returns to the map.
 */
package com.elvaza.cta.feature.map

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.elvaza.cta.R
import com.elvaza.cta.activities.PredictionsActivity
import com.elvaza.cta.model.Origin
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory.HUE_AZURE
import com.google.android.gms.maps.model.BitmapDescriptorFactory.HUE_BLUE
import com.google.android.gms.maps.model.BitmapDescriptorFactory.HUE_ORANGE
import com.google.android.gms.maps.model.BitmapDescriptorFactory.HUE_RED
import com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker
import mapitems.ClusterItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class MapActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun grantLocation() {
        // Granted for every test, so withoutALocationTheMapHasNoStops shows the effect of a
        // missing fix, not of a refused permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Selecting writes Compose state (MapViewModel.selectedItem); its apply notice must run before
     * Robolectric resets the main looper, or later Compose tests in this JVM never get idle.
     */
    @After
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun locate(latitude: Double, longitude: Double) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        location.time = System.currentTimeMillis()
        // The shadow location manager hands this fix back as the last known GPS location.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
    }

    /** Starts the map and gives its GoogleMap once [ready] holds for it (or after a few seconds). */
    private fun openMap(ready: (GoogleMap) -> Boolean): Pair<MapActivity, GoogleMap> {
        val activity = Robolectric.buildActivity(MapActivity::class.java).setup().get()
        lateinit var map: GoogleMap
        (activity.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        // Runs up to 50 rounds of idle plus a 50 ms sleep, about 2.5 s in total. The sleep gives
        // time to work that the idle alone does not finish.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (ready(map)) break
            Thread.sleep(50)
        }
        // Returned even when ready never held, leaving the test's own assertions to fail.
        return activity to map
    }

    @Test
    fun showsNearbyStopsAndOpensTheSelectedOneWithOriginMap() {
        locate(41.8858, -87.6309) // Clark & Lake
        val (activity, map) = openMap { it.markers.isNotEmpty() }
        val busStop = map.markers.first { it.title == "Clark & Lake" }
        // The station shares the spot but is titled with a slash and tagged as a ClusterItem.
        assertTrue(map.markers.any { it.title == "Clark/Lake" && it.tag is ClusterItem })

        // Clicking selects the marker first, as a user would before opening its info window.
        map.clickMarker(busStop)
        // From here on, any AsyncTask runs at once on the calling thread, so the info-window
        // click's work is done before the idle.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        map.clickInfoWindow(busStop)
        shadowOf(Looper.getMainLooper()).idle()

        val predictions = shadowOf(activity).nextStartedActivity
        assertEquals(PredictionsActivity::class.java.name, predictions.component!!.className)
        assertEquals("1901", predictions.getStringExtra("stpid"))
        assertEquals(Origin.MAP, predictions.getSerializableExtra("origin"))

        // Only created, which is enough to handle the home item; with Origin.MAP the up action
        // starts MapActivity.
        val up = Robolectric.buildActivity(PredictionsActivity::class.java, predictions).create().get()
        up.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertEquals(MapActivity::class.java.name, shadowOf(up).nextStartedActivity.component!!.className)
    }

    @Test
    fun selectingTurnsTheMarkerToItsSelectedIconAndRevertsThePreviousOne() {
        locate(41.8858, -87.6309)
        val (activity, map) = openMap { it.markers.isNotEmpty() }
        val point = map.markers.first { it.title == "Clark & Lake" }
        val cluster = map.markers.first { it.title == "Clark/Lake" }
        // Unselected, the stop is orange and the station azure; selected, the stop is red and the
        // station blue.
        assertEquals(defaultMarker(HUE_ORANGE), point.icon)
        assertEquals(defaultMarker(HUE_AZURE), cluster.icon)

        map.clickMarker(point)
        assertEquals(defaultMarker(HUE_RED), point.icon)
        // Selecting the station reverts the stop to orange and stores the station's tag as
        // selectedItem.
        map.clickMarker(cluster)
        assertEquals(defaultMarker(HUE_ORANGE), point.icon)
        assertEquals(defaultMarker(HUE_BLUE), cluster.icon)
        assertEquals(cluster.tag, ViewModelProvider(activity)[MapViewModel::class.java].selectedItem.value)
    }

    @Test
    fun withoutALocationTheMapHasNoStops() {
        // ready never holds, so all 50 rounds run before the empty marker list is checked.
        val (_, map) = openMap { false }
        assertTrue(map.markers.isEmpty())
    }
}
