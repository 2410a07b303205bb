/*
 * Lists the stops of one bus route and direction, narrowed by the typed filter. The stops load
 * once per direction in a produceState coroutine from the activity's repository. The filter text
 * lives in the view model's query flow. Filtering runs on each recomposition, so typing never
 * reloads the database.
 */
package com.elvaza.cta.feature.stops.bus

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elvaza.cta.R
import com.elvaza.cta.feature.stops.StopsDirection
import model.Stop

/**
 * The stops of the route and direction of the "direction" extra, in travel order, filtered by the
 * query: the stops whose names hold it.
 */
@Composable
fun BusStopsScreen(activity: BusStopsActivity) {
    val viewModel = viewModel<BusStopsViewModel>(activity)
    val direction = activity.direction as? StopsDirection
    val query by viewModel.query.collectAsState()
    // Starts empty and reloads when the direction changes; a missing or wrongly typed extra leaves
    // the list empty.
    val stops by produceState(emptyList<Stop>(), direction) {
        value = direction?.let { activity.repository.stops(it.route, it.direction) }.orEmpty()
    }
    Column {
        TextField(
            value = query.orEmpty(),
            onValueChange = { viewModel.query.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(stringResource(R.string.filter)) },
            singleLine = true,
        )
        LazyColumn {
            // Case-insensitive substring match. A null or empty query keeps every stop, and "lake"
            // keeps a stop named "Clark/Lake".
            items(stops.filter { it.name.contains(query.orEmpty(), ignoreCase = true) }) { stop ->
                Text(stop.name, Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            }
        }
    }
}
