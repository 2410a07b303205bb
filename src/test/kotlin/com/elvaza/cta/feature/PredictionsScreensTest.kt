package com.elvaza.cta.feature

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elvaza.cta.common.favorites.model.Favorite
import com.elvaza.cta.feature.predictions.bus.BusPredictionsActivity
import com.elvaza.cta.feature.predictions.train.TrainPredictionsActivity
import com.elvaza.cta.model.XmlFavorites
import com.elvaza.cta.model.XmlRecents
import model.Stop
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stops.DataFieldsProvider
import transit.TransitServer

/** K5, K6: the Kotlin bus and train predictions screens against the stub server, its clock pinned. */
@RunWith(RobolectricTestRunner::class)
class PredictionsScreensTest {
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

    private fun bus(stopId: String) = ActivityScenario.launch<BusPredictionsActivity>(
        Intent(context, BusPredictionsActivity::class.java)
            .putExtra("stop", DataFieldsProvider(Favorite.Data("22", "North Bound", null, stopId, "Clark & Lake")))
    )

    private fun waitFor(text: String) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun busStopShowsPredictionsTogglesGroupingAndAddsToRecents() {
        bus("1901").use {
            // route 22 leaves its first stop every 10 min, 2 min to this stop
            waitFor("2, 12, 22, 32, 42 min")
            rule.onNodeWithText("22 Clark & Fullerton").assertExists()
            waitFor("#22 Clark Reroute") // the route's alert in force
            rule.onNode(isToggleable()).performClick()
            waitFor("12 min")
            assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("groupPredictions", true))

            rule.onNodeWithContentDescription("Add to favorites").performClick()
            assertTrue(XmlRecents().read(context).data.any { it["stpid"] == "1901" })
        }
        bus("1901").use { rule.onNode(isToggleable()).assertIsOff() }
    }

    @Test
    fun unknownBusStopShowsTheServiceError() {
        bus("99999").use { waitFor("No data found for parameter") }
    }

    @Test
    fun trainStationShowsArrivalsAndStarRemovesIt() {
        val entry = com.elvaza.cta.model.Stop.get("Red", "North Bound", "1", "41660", "Lake")
        XmlFavorites().read(context).apply { add(entry) }.write(context)
        XmlRecents().read(context).apply { add(entry) }.write(context)
        ActivityScenario.launch<TrainPredictionsActivity>(
            Intent(context, TrainPredictionsActivity::class.java)
                .putExtra("stop", Stop("Red", "North Bound", "1", "41660", "Lake"))
        ).use {
            waitFor("Red 95th/Dan Ryan")
            rule.onAllNodesWithText("Red Howard").assertCountEquals(1)
            rule.onNode(isToggleable()).performClick()
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Red Howard").fetchSemanticsNodes().size > 1 }

            rule.onNodeWithContentDescription("Remove from favorites").performClick()
            assertFalse(XmlRecents().read(context).contains(entry))
        }
    }
}
