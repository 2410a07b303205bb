/*
 * Launches SearchActivity under Robolectric and types a word into its text field. It waits up to
 * five seconds for a matching train station and bus stop to show, then clears the field and waits
 * for both to go.
 */
package com.elvaza.cta.feature.search

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<SearchActivity>()

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aWordListsTheMatchingStationsAndBusStopsAndAnEmptyQueryNone() {
        compose.onNode(hasSetTextAction()).performTextInput("Belmont")
        // Texts match whole and case-sensitively, two spaces included, since onAllNodesWithText
        // defaults to no substring matching.
        compose.waitUntil(5000) { shown("Red  Belmont") && shown("36  Broadway & Belmont") }

        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.waitUntil(5000) { !shown("Red  Belmont") && !shown("36  Broadway & Belmont") }
    }
}
