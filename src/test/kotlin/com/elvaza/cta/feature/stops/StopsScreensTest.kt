/*
 * Launches the bus and train stop list activities directly, each with a direction extra, and
 * checks their lists through Compose semantics. The bus list narrows as filter text is set. The
 * train list follows the order saved in default shared preferences and marks a tapped row
 * selected. createEmptyComposeRule lets each test start its own activity with ActivityScenario,
 * and `use` closes that activity when the block ends.
 */
package com.elvaza.cta.feature.stops

import android.app.Application
import android.content.Intent
import android.preference.PreferenceManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.AnnotatedString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.elvaza.cta.feature.stops.bus.BusStopsActivity
import com.elvaza.cta.feature.stops.train.TrainStopsActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StopsScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Returns false rather than failing when nothing matches, so it can be polled inside
     * waitUntil.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun busStopsOfTheDirectionNarrowByTheFilter() {
        val intent = Intent(app, BusStopsActivity::class.java).putExtra("direction", StopsDirection("22", "North Bound"))
        ActivityScenario.launch<BusStopsActivity>(intent).use {
            compose.waitUntil(10_000) { shown("Clark & Harrison") }
            // Runs the field's SetText action directly, replacing its text with north in one step.
            compose.onNode(hasSetTextAction()).performSemanticsAction(SemanticsActions.SetText) { it(AnnotatedString("north")) }
            compose.waitUntil(10_000) { !shown("Clark & Harrison") }
            // The lowercase filter north still keeps Clark & North, so the filter ignores letter
            // case.
            compose.onNodeWithText("Clark & North").assertExists()
        }
    }

    @Test
    fun trainStationsFollowTheStoredOrderAndATapSelectsOne() {
        // commit writes synchronously, so the saved NAME order is in place before the activity
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("trainStops_order", "NAME").commit()
        val intent = Intent(app, TrainStopsActivity::class.java).putExtra("direction", StopsDirection("Red", "1"))
        ActivityScenario.launch<TrainStopsActivity>(intent).use {
            compose.waitUntil(10_000) { shown("Howard") }
            val names = compose.onAllNodes(isSelectable()).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].single().text }
            // Alphabetical under NAME: 95th/Dan Ryan comes first because digits sort before
            // letters.
            assertEquals(listOf("95th/Dan Ryan", "Belmont", "Fullerton", "Howard", "Lake", "Roosevelt"), names)

            compose.onNodeWithText("Lake").performClick().assertIsSelected()
        }
    }
}
