/*
 * Shows one followed train run. The header comes from the route's name resource and the
 * destination, and a line gives the run and its next stop once stopState is set. Below that is the
 * list of coming stations from runState. Tracking starts for the run when the screen opens.
 */
package com.elvaza.cta.feature.follow.train

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elvaza.cta.R
import com.elvaza.cta.common.retrofit.train.TrainTrackerFollowResponse
import com.elvaza.cta.feature.predictions.Header
import com.elvaza.cta.feature.predictions.PredictionRow
import com.elvaza.cta.feature.predictions.StateList
import com.elvaza.cta.feature.predictions.minutes
import com.elvaza.cta.model.Trains
import tracking.TrackerState

/**
 * The followed run of [route]: its next station and its coming stations with their minutes, or
 * the service's error. Opening it starts the tracking.
 */
@Composable
fun TrainRouteScreen(
    route: Trains,
    run: String?,
    stopName: String?,
    destination: String?,
    navigateBack: () -> Unit,
) {
    val vm = viewModel<FollowTrainViewModel>()
    // Restarted whenever run changes; a null run starts no tracking.
    LaunchedEffect(run) { run?.let(vm::startTracking) }
    val state = vm.runState.collectAsState().value
    val next = vm.stopState.collectAsState().value

    Column(Modifier.fillMaxSize()) {
        // route.rtnm() yields a string resource id, which is resolved here for the title.
        Header("${stringResource(route.rtnm())} ${destination.orEmpty()}", stopName, navigateBack)
        if (next != null) {
            Text(stringResource(R.string.live_run_position, run.orEmpty(), next.stop.orEmpty()),
                Modifier.padding(horizontal = 16.dp))
        }
        StateList(state, (state as? TrackerState.Tracking)?.items.orEmpty()) {
            val eta = it.item as TrainTrackerFollowResponse.Eta
            // The delay flag is a string: only "1" marks the row delayed, and any other value does
            // not.
            PredictionRow(eta.stationName, "${minutes(eta.currentTime, eta.arrivalTime)}", eta.isDelayed == "1")
        }
    }
}
