/*
 * Checks that MainActivity opens on the routes page and that choosing a bottom navigation item
 * moves the ViewPager2 to the matching Tabs page. It also checks that a second launch reopens the
 * page last shown, with its navigation item selected. The compose rule only reads the Compose
 * content inside the pages.
 */
package com.elvaza.cta.feature.main

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.viewpager2.widget.ViewPager2
import com.elvaza.cta.R
import com.elvaza.cta.model.Tabs
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun ActivityScenario<MainActivity>.page(): Int {
        // onActivity runs the block before returning, so -1 is returned only if the block never
        // ran.
        var page = -1
        onActivity { page = it.findViewById<ViewPager2>(R.id.pager).currentItem }
        return page
    }

    @Test
    fun opensOnRoutesSwitchesPagesByTheNavigationAndReopensTheLastPage() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            assertEquals(Tabs.ROUTES.ordinal, scenario.page())
            // The routes list loads asynchronously, so the test waits for a route before
            // asserting.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("22 Clark").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Red Line").assertIsDisplayed()

            scenario.onActivity { it.findViewById<BottomNavigationView>(R.id.nav).selectedItemId = R.id.nav_favorites }
            assertEquals(Tabs.FAVORITES.ordinal, scenario.page())
            compose.onNodeWithText("Recents").assertIsDisplayed()
        }
        // A new activity in the same process still opens on favorites, because that page choice
        // was stored.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            assertEquals(Tabs.FAVORITES.ordinal, scenario.page())
            scenario.onActivity { assertEquals(R.id.nav_favorites, it.findViewById<BottomNavigationView>(R.id.nav).selectedItemId) }
        }
    }
}
