/*
 * Shows live train positions for the stop passed in the launching intent, passing routes, stops
 * and positions from TrainPositionsViewModel into the Compose Content.
 */
package com.elvaza.cta.feature.positions.train

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(ComponentActivity::class)
class TrainPositionsActivity : Hilt_TrainPositionsActivity() {

    val stopArgs by lazy { intent.extras?.get("stop") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            val vm = viewModel<TrainPositionsViewModel>()

            Content(
                stop = stopArgs,
                trainRoutes = vm.trainRoutes.collectAsState().value,
                trainStops = vm.trainStops.collectAsState().value,
                trainPositions = vm.trainPositions.collectAsStateWithLifecycle(listOf()).value,
            )
        }
    }
}
