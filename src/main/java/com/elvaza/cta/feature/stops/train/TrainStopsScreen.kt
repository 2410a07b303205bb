/*
 * Lists the stations of one train line and direction and tracks which one is chosen. The stations
 * load once per direction in a produceState coroutine. The order setting and the selection come
 * from the view model's flows. Tapping a row writes the selection back, which redraws that row in
 * bold.
 */
package com.elvaza.cta.feature.stops.train

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elvaza.cta.feature.stops.StopsDirection
import model.Stop
import sort.StopOrder

/**
 * The stations of the line and direction of the "direction" extra, in the stored order (along the
 * line or by name); a tap selects one.
 */
@Composable
fun TrainStopsScreen(activity: TrainStopsActivity) {
    val viewModel = viewModel<TrainStopsViewModel>(activity)
    val direction = activity.direction as? StopsDirection
    val order by viewModel.orderState.collectAsState()
    val selectedStop by viewModel.selectedStop.collectAsState()
    // Starts empty, and stays empty when there is no usable direction extra.
    val stops by produceState(emptyList<Stop>(), direction) {
        value = direction?.let { activity.repository.stops(it.route, it.direction) }.orEmpty()
    }
    LazyColumn {
        // Only StopOrder.NAME re-sorts, by name; every other order keeps the rows as the
        // repository returned them.
        items(if (order == StopOrder.NAME) stops.sortedBy { it.name } else stops) { stop ->
            val selected = stop == selectedStop
            Text(
                stop.name,
                Modifier
                    .fillMaxWidth()
                    .selectable(selected) { viewModel.selectedStop.value = stop }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                fontWeight = if (selected) FontWeight.Bold else null,
            )
        }
    }
}
