package com.elvaza.cta.feature.search

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @get:Rule
    val compose = createAndroidComposeRule<SearchActivity>()

    @Test
    fun aSearchedWordListsTheMatchingBusStopsAndStations() {
        compose.onNodeWithText("Search stops").performTextInput("Belmont")
        compose.waitUntil(5000) { compose.onAllNodesWithText("Red  Belmont").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("36  Broadway & Belmont")[0].assertExists()
    }
}
