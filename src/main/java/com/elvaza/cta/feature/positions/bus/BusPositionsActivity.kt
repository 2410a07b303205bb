/*
 * Shows live bus positions for the stop passed in the launching intent, feeding the Compose
 * Content with routes, route patterns, positions and stops collected from BusPositionsViewModel.
 */
package com.elvaza.cta.feature.positions.bus

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class BusPositionsActivity: Hilt_BusPositionsActivity() {

    /**
     * Read once, on first use inside setContent; null when the intent has no extras or no stop
     * entry.
     */
    val stopArgs by lazy { intent.extras?.get("stop") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val vm = viewModel<BusPositionsViewModel>()

            Content(
                stop = stopArgs,
                busRoutes = vm.busRoutes.collectAsState().value,
                busRoutePatterns = vm.routePatterns.collectAsState().value,
                busPositions = vm.busPositions.collectAsState(listOf()).value,
                busStops = vm.busStops.collectAsState().value,
            )
        }
    }
}
