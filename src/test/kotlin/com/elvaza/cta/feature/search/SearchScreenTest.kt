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
class SearchScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<SearchActivity>()

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun aWordFindsBusStopsAndTrainStationsAndAnEmptyQueryNone() {
        compose.onNode(hasSetTextAction()).performTextInput("lake")
        compose.waitUntil(5000) { shown("Clark & Lake") && shown("Harlem/Lake") }

        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.waitUntil(5000) { !shown("Clark & Lake") && !shown("Harlem/Lake") }
    }
}
