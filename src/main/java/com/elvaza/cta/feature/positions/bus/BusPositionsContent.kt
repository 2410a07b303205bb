/*
 * Shows what is live around one bus stop: the routes serving it, its route's patterns and the stop
 * names. Each bus gets a line with its destination, stop and coordinates. These lists come in as
 * parameters. The screen itself only starts two view-model pollers: predictions for the stop and
 * vehicle positions for its route, each into its own repository.
 */
package com.elvaza.cta.feature.positions.bus

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elvaza.cta.R
import com.elvaza.cta.common.retrofit.bus.BusTrackerPatternsResponse
import com.elvaza.cta.common.retrofit.bus.BusTrackerVehiclesResponse
import com.elvaza.cta.feature.predictions.Header
import polling.Update
import stops.DataFieldsProvider

/**
 * The buses on the stop's route with their patterns and the stops they are near, and the routes
 * coming to the stop. Opening it starts both pollers.
 */
@Composable
fun Content(
    stop: Any?,
    busRoutes: List<String>,
    busRoutePatterns: List<Any?>,
    busPositions: List<Update>,
    busStops: List<String?>?,
    vm: BusPositionsViewModel = viewModel(),
) {
    // Anything that is not a DataFieldsProvider, null included, draws nothing and starts no
    // polling.
    val stopArgs = stop as? DataFieldsProvider ?: return
    // Keyed on the stop, so both pollers start again when the stop changes.
    LaunchedEffect(stopArgs) {
        vm.startPolling(vm.busRepository) { vm.busTrackerService.predictions(stopArgs, null) }
        vm.startPolling(vm.routeRepository) { vm.busTrackerService.positions(stopArgs.route) }
    }
    val padding = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)

    Column(Modifier.fillMaxSize()) {
        Header(stopArgs.stopName, "${stopArgs.route} ${stopArgs.direction}")
        // Repeated routes are dropped before joining, so 22, 22, 36 shows as "22, 36".
        Text(stringResource(R.string.live_routes, busRoutes.distinct().joinToString(", ")), padding)
        busRoutePatterns.filterIsInstance<BusTrackerPatternsResponse.Pattern>().distinct().forEach {
            // Only Pattern items are shown, and equal patterns appear once; points whose stopId is
            // null are left out of the count.
            Text(stringResource(R.string.live_pattern, it.id, it.direction, it.points.count { p -> p.stopId != null }), padding)
        }
        // A null busStops hides this line, and null names inside it are dropped.
        if (busStops != null) Text(stringResource(R.string.live_stops, busStops.filterNotNull().joinToString(", ")), padding)
        LazyColumn(Modifier.weight(1f)) {
            items(busPositions) {
                // Every position update must hold a Vehicle; its stop may be null and then shows
                // empty.
                val bus = it.item as BusTrackerVehiclesResponse.Vehicle
                Text(stringResource(R.string.live_bus, bus.vehicleId, bus.destination, it.stop.orEmpty(),
                    bus.latitude, bus.longitude), padding)
            }
        }
    }
}
