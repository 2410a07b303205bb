/*
 * Shows one followed bus. The header is built from the route and destination, and a line gives the
 * vehicle id and its stop whenever the view model's routeState holds a vehicle. Below that is the
 * list of predicted stops from vehicleState. Both states are only read; the screen's own action is
 * to ask the view model to track.
 */
package com.elvaza.cta.feature.follow.bus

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
import com.elvaza.cta.common.retrofit.bus.BusTrackerPredictionsResponse
import com.elvaza.cta.common.retrofit.bus.BusTrackerVehiclesResponse
import com.elvaza.cta.feature.predictions.Header
import com.elvaza.cta.feature.predictions.PredictionRow
import com.elvaza.cta.feature.predictions.StateList
import com.elvaza.cta.feature.predictions.minutes
import tracking.TrackerState

/**
 * The followed bus: where it is and its coming stops with their minutes, or the service's error.
 * Opening it starts the tracking.
 */
@Composable
fun FollowBusScreen(
    stopName: String?,
    destination: String?,
    route: String?,
    vehicleId: String?,
    navigateBack: () -> Unit,
) {
    val vm = viewModel<FollowBusViewModel>()
    // Keyed on vehicleId, so a new id starts tracking again, while a null id starts nothing.
    LaunchedEffect(vehicleId) { vehicleId?.let(vm::startTracking) }
    val state = vm.vehicleState.collectAsState().value
    val position = vm.routeState.collectAsState().value

    Column(Modifier.fillMaxSize()) {
        // Null parts become empty, so route "22" with no destination gives the title "22 ".
        Header("${route.orEmpty()} ${destination.orEmpty()}", stopName, navigateBack)
        (position?.item as? BusTrackerVehiclesResponse.Vehicle)?.let {
            Text(stringResource(R.string.live_bus_position, it.vehicleId, position.stop.orEmpty()),
                Modifier.padding(horizontal = 16.dp))
        }
        // Rows exist only in the Tracking state; other states pass an empty list, and StateList
        // shows loading or the error text instead.
        StateList(state, (state as? TrackerState.Tracking)?.items.orEmpty()) {
            val prediction = it.item as BusTrackerPredictionsResponse.Prediction
            PredictionRow(prediction.stopName, "${minutes(prediction.timestamp, prediction.predictedTime)}",
                prediction.isDelayed)
        }
    }
}
