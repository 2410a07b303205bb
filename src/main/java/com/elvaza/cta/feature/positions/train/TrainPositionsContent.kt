/*
 * Lists every train under way on the lines found in the stored train stops, each with its run,
 * destination and coordinates. These rows sit under the routes and stop names passed in. The stop
 * argument only sets the header, and the polled lines do not depend on it.
 */
package com.elvaza.cta.feature.positions.train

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
import com.elvaza.cta.common.retrofit.train.TrainTrackerPositionsResponse
import com.elvaza.cta.feature.predictions.Header
import kotlinx.coroutines.flow.first
import model.Stop
import polling.Update

/**
 * The trains under way on the lines of the database, with the stations they run to. Opening it
 * starts the polling.
 */
@Composable
fun Content(
    stop: Any?,
    trainRoutes: List<String>,
    trainStops: List<String?>?,
    trainPositions: List<Update>,
    vm: TrainPositionsViewModel = viewModel(),
) {
    // Keyed on Unit, so it runs once while the screen stays in composition, even if stop changes.
    LaunchedEffect(Unit) {
        // Only the first emission of the stops is used, so lines that appear later are not polled.
        // Routes Red, Red, Blue become "Red,Blue", with no space after the comma.
        val lines = vm.repository.trainStops().first().map { it.route }.distinct().joinToString(",")
        vm.startPolling(vm.trainRepository) { vm.trainTrackerService.positions(lines) }
    }
    val padding = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)

    Column(Modifier.fillMaxSize()) {
        (stop as? Stop)?.let { Header(it.name, "${it.route} ${it.dir}") }
        Text(stringResource(R.string.live_routes, trainRoutes.distinct().joinToString(", ")), padding)
        if (trainStops != null) Text(stringResource(R.string.live_stops, trainStops.filterNotNull().joinToString(", ")), padding)
        LazyColumn(Modifier.weight(1f)) {
            items(trainPositions) {
                val train = it.item as TrainTrackerPositionsResponse.TrainPosition
                Text(stringResource(R.string.live_train, train.runNumber, train.destination, train.latitude, train.longitude),
                    padding)
            }
        }
    }
}
