/*
 * Launches each Kotlin screen through ActivityScenario with the extras it reads, and inspects its
 * Compose tree through an empty rule that attaches to whichever activity is running. Every screen
 * fetches from TransitServer, which is started before each test and takes its current time from
 * the "transit.now" property. setUp pins that time, nextPoll moves it and idles the main looper
 * past the next refresh, and tearDown clears it. Text checks match substrings of a node's joined
 * text and wait up to 10 s, so loads and polls settle before asserting. Favorite stars are checked
 * against XmlFavorites read fresh from storage each time.
 */
package com.elvaza.cta.feature

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Parcelable
import android.preference.PreferenceManager
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elvaza.cta.common.favorites.model.Favorite
import com.elvaza.cta.feature.follow.bus.FollowBusActivity
import com.elvaza.cta.feature.follow.train.FollowTrainActivity
import com.elvaza.cta.feature.positions.bus.BusPositionsActivity
import com.elvaza.cta.feature.positions.train.TrainPositionsActivity
import com.elvaza.cta.feature.predictions.bus.BusPredictionsActivity
import com.elvaza.cta.feature.predictions.train.TrainPredictionsActivity
import com.elvaza.cta.model.XmlFavorites
import java.time.Duration
import model.Stop
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stops.DataFieldsProvider
import transit.TransitServer

/**
 * The Kotlin predictions, follow and positions screens, each started by its intent, against
 * the stub server, whose pinned clock a test moves before the next poll (30 s on the main looper).
 */
@RunWith(RobolectricTestRunner::class)
class KotlinScreensTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * A bus stop: the train direction is null, and the provider goes in as a Parcelable extra.
     */
    private val clarkAndLake = DataFieldsProvider(Favorite.Data("22", "North Bound", null, "1901", "Clark & Lake"))

    @Before
    fun setUp() {
        System.setProperty("transit.now", "2024-05-06T17:00:30Z") // 12:00:30 in Chicago
        TransitServer.start(80)
    }

    @After
    fun tearDown() {
        // Cleared so the pinned time does not carry into other tests in the same JVM.
        System.clearProperty("transit.now")
    }

    private inline fun <reified A : Activity> launch(vararg extras: Pair<String, Any>) =
        ActivityScenario.launch<A>(Intent(context, A::class.java).apply {
            // Strings go in as Strings, and any other value is cast to Parcelable, so passing
            // anything else throws ClassCastException.
            extras.forEach { (key, value) -> if (value is String) putExtra(key, value) else putExtra(key, value as Parcelable) }
        })

    /**
     * Joins each matching node's text segments into one string, giving comparable strings for the
     * snapshot in trainPositionsMoveOnTheNextPoll.
     */
    private fun texts(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    private fun waitFor(text: String, present: Boolean = true) =
        rule.waitUntil(10_000) { texts(text).isNotEmpty() == present }

    /** Two minutes pass on the server; the next poll comes 30 s later. */
    private fun nextPoll() {
        // Set before idling, so the poll that fires within the 30 s sees the later time.
        System.setProperty("transit.now", "2024-05-06T17:02:30Z")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
    }

    @Test
    fun busStopShowsPredictionsAlertsTogglesGroupingAndStarAddsAndRemovesIt() {
        launch<BusPredictionsActivity>("stop" to clarkAndLake).use {
            // route 22 leaves its first stop every 10 min, 2 min to this stop
            waitFor("2, 12, 22, 32, 42 min")
            rule.onNodeWithText("22 Clark & Fullerton").assertExists()
            waitFor("#22 Clark Reroute") // the route's alert in force
            // The grouping switch is the only toggleable node. Turned off, each time stands alone,
            // so an exact "12 min" node exists and groupPredictions is stored as false.
            rule.onNode(isToggleable()).performClick()
            rule.onNodeWithText("12 min").assertExists()
            assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("groupPredictions", true))

            rule.onNodeWithContentDescription("Add to favorites").performClick()
            // Each read builds a new XmlFavorites, which shows the star writes to storage at once.
            assertTrue(XmlFavorites().read(context).data.any { it["stpid"] == "1901" })
            rule.onNodeWithContentDescription("Remove from favorites").performClick()
            assertFalse(XmlFavorites().read(context).data.any { it["stpid"] == "1901" })
            rule.onNodeWithContentDescription("Add to favorites").assertExists()
        }
        // A fresh launch starts with the switch off, so the screen reads the stored preference.
        launch<BusPredictionsActivity>("stop" to clarkAndLake).use { rule.onNode(isToggleable()).assertIsOff() }
    }

    @Test
    fun unknownBusStopShowsTheServiceError() {
        val stop = DataFieldsProvider(Favorite.Data("22", "North Bound", null, "99999", "Nowhere"))
        // This stop id is unknown to the stub, and the screen shows the stub's error text.
        launch<BusPredictionsActivity>("stop" to stop).use { waitFor("No data found for parameter") }
    }

    @Test
    fun trainStationShowsArrivalsAlertsAndStarRemovesIt() {
        val entry = com.elvaza.cta.model.Stop.get("Red", "North Bound", "1", "41660", "Lake")
        // Stored beforehand so the star opens in its remove state. entry is the map-based model
        // Stop, while the screen gets the model.Stop class.
        XmlFavorites().read(context).apply { add(entry) }.write(context)
        launch<TrainPredictionsActivity>("stop" to Stop("Red", "North Bound", "1", "41660", "Lake")).use {
            waitFor("Red 95th/Dan Ryan")
            waitFor("Red Line Significant Delays") // the station's line's alert in force
            // Grouped, the Howard-bound arrivals share one node; ungrouped, they split into
            // several.
            rule.onAllNodesWithText("Red Howard").assertCountEquals(1)
            rule.onNode(isToggleable()).performClick()
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Red Howard").fetchSemanticsNodes().size > 1 }

            rule.onNodeWithContentDescription("Remove from favorites").performClick()
            assertFalse(XmlFavorites().read(context).contains(entry))
            rule.onNodeWithContentDescription("Add to favorites").assertExists()
        }
    }

    @Test
    fun followedBusMovesOnTheNextPoll() {
        launch<FollowBusActivity>("route" to "22", "destination" to "Clark & Fullerton", "stop" to "Clark & North",
            "vehicle" to "1328").use {
            // bus 1328 left Clark & Harrison at 12:00, 2 min from stop to stop
            waitFor("Bus 1328, next stop Clark & Lake")
            nextPoll()
            waitFor("Bus 1328, next stop Clark & North")
            // The stop just passed drops off the list after the poll.
            waitFor("Clark & Lake", present = false)
        }
    }

    @Test
    fun followedRunMovesOnTheNextPoll() {
        launch<FollowTrainActivity>("route" to "Red", "destination" to "Howard", "stop" to "Belmont", "run" to "110").use {
            waitFor("Run 110, next stop Roosevelt")
            nextPoll()
            waitFor("Run 110, next stop Lake")
            waitFor("Roosevelt", present = false)
        }
    }

    @Test
    fun unknownRunShowsTheServiceError() {
        // Only route and run are given, and the error must show without a destination or stop.
        launch<FollowTrainActivity>("route" to "Red", "run" to "999").use { waitFor("Invalid run number: 999") }
    }

    @Test
    fun busPositionsMoveOnTheNextPoll() {
        launch<BusPositionsActivity>("stop" to clarkAndLake).use {
            waitFor("Bus 1328 to Clark & Fullerton near Clark & Harrison")
            waitFor("Routes: 22")
            waitFor("Pattern 5000, North Bound: 4 stops")
            nextPoll()
            // After the poll, the same bus is reported near the next stop.
            waitFor("Bus 1328 to Clark & Fullerton near Clark & Lake")
        }
    }

    @Test
    fun trainPositionsMoveOnTheNextPoll() {
        launch<TrainPositionsActivity>().use {
            waitFor("Run 110 to Howard")
            waitFor("Routes: red")
            // The text from before the poll is kept so the test waits for any change without
            // pinning the new position's wording.
            val before = texts("Run 110 to Howard")
            nextPoll()
            rule.waitUntil(10_000) { texts("Run 110 to Howard") != before }
        }
    }
}
