package com.elvaza.cta.feature

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elvaza.cta.common.favorites.model.Favorite
import com.elvaza.cta.feature.follow.bus.FollowBusActivity
import com.elvaza.cta.feature.follow.train.FollowTrainActivity
import com.elvaza.cta.feature.positions.bus.BusPositionsActivity
import com.elvaza.cta.feature.positions.train.TrainPositionsActivity
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stops.DataFieldsProvider
import transit.TransitServer

/**
 * K7-K10: the Kotlin follow and positions screens against the stub server, whose pinned clock a
 * test moves before the next poll (30 s on the main looper's clock).
 */
@RunWith(RobolectricTestRunner::class)
class VehicleScreensTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        System.setProperty("transit.now", "2024-05-06T17:00:30Z") // 12:00:30 in Chicago
        TransitServer.start(80)
    }

    @After
    fun tearDown() {
        System.clearProperty("transit.now")
    }

    private inline fun <reified A : android.app.Activity> launch(vararg extras: Pair<String, Any>) =
        ActivityScenario.launch<A>(Intent(context, A::class.java).apply {
            extras.forEach { (key, value) -> if (value is String) putExtra(key, value) else putExtra(key, value as DataFieldsProvider) }
        })

    private fun texts(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes()
        .map { it.config[SemanticsProperties.Text].joinToString() }

    private fun waitFor(text: String, present: Boolean = true) =
        rule.waitUntil(10_000) { texts(text).isNotEmpty() == present }

    /** Two minutes pass on the server; the next poll comes 30 s later. */
    private fun nextPoll() {
        System.setProperty("transit.now", "2024-05-06T17:02:30Z")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
    }

    @Test
    fun followedBusMovesOnTheNextPoll() {
        launch<FollowBusActivity>("route" to "22", "destination" to "Clark & Fullerton", "stop" to "Clark & North",
            "vehicle" to "1328").use {
            // bus 1328 left Clark & Harrison at 12:00, 2 min from stop to stop
            waitFor("Bus 1328, next stop Clark & Lake")
            nextPoll()
            waitFor("Bus 1328, next stop Clark & North")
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
        launch<FollowTrainActivity>("route" to "Red", "run" to "999").use { waitFor("Invalid run number: 999") }
    }

    @Test
    fun busPositionsMoveOnTheNextPoll() {
        val stop = DataFieldsProvider(Favorite.Data("22", "North Bound", null, "1901", "Clark & Lake"))
        launch<BusPositionsActivity>("stop" to stop).use {
            waitFor("Bus 1328 to Clark & Fullerton near Clark & Harrison")
            waitFor("Routes: 22")
            waitFor("Pattern 5000, North Bound: 4 stops")
            nextPoll()
            waitFor("Bus 1328 to Clark & Fullerton near Clark & Lake")
        }
    }

    @Test
    fun trainPositionsMoveOnTheNextPoll() {
        launch<TrainPositionsActivity>().use {
            waitFor("Run 110 to Howard")
            waitFor("Routes: red")
            val before = texts("Run 110 to Howard")
            nextPoll()
            rule.waitUntil(10_000) { texts("Run 110 to Howard") != before }
        }
    }
}
