/*
 * Shows a bus stop's predictions. The rows come from the predictions passed in, while the loading
 * or error state comes from the view model's prediction repository and the alerts come from its
 * alerts repository. The star reads whether the view model holds the stop and reports taps through
 * the add or remove callbacks. The switch only asks the caller to flip grouping.
 */
package com.elvaza.cta.feature.predictions.bus

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elvaza.cta.R
import com.elvaza.cta.common.retrofit.bus.BusTrackerPredictionsResponse
import com.elvaza.cta.feature.predictions.AdBanner
import com.elvaza.cta.feature.predictions.AlertHeadlines
import com.elvaza.cta.feature.predictions.FavoriteStar
import com.elvaza.cta.feature.predictions.Header
import com.elvaza.cta.feature.predictions.PredictionRow
import com.elvaza.cta.feature.predictions.StateList
import com.elvaza.cta.feature.predictions.minutes
import polling.Update
import stops.DataFieldsProvider

/**
 * The stop's predictions, one row each or one per route and destination, with the grouping
 * switch, the star and the alerts of the stop's routes; the service's error instead of the list;
 * an ad unless pro. Opening it starts the view model's updates.
 */
@Composable
fun Content(
    stopArgs: DataFieldsProvider?,
    directionArgs: String?,
    predictions: List<Update>,
    isPro: Boolean,
    isGroupedPredictions: Boolean,
    onGroupedPredictionsToggled: () -> Unit,
    onFavoriteAdded: (DataFieldsProvider) -> Unit,
    onFavoriteRemoved: (DataFieldsProvider) -> Unit,
    vm: BusPredictionsViewModel = viewModel(),
) {
    // A null stop draws nothing and starts no updates.
    val stop = stopArgs ?: return
    LaunchedEffect(stop) { vm.startUpdates(stop, null) }
    // remember keeps one favourite flow per stop across recompositions, and the star shows as
    // unstored until that flow first emits.
    val isFavorite = remember(stop) { vm.observeFavorite(stop) }.collectAsState(false).value
    val state = vm.predictionRepository.state().collectAsState().value
    val alerts = vm.alertsRepository.results().collectAsState().value
    // Every update must hold a Prediction.
    val rows = predictions.map { it.item as BusTrackerPredictionsResponse.Prediction }

    Column(Modifier.fillMaxSize()) {
        Header(stop.stopName, "${stop.route} ${directionArgs.orEmpty()}") {
            FavoriteStar(isFavorite) { if (isFavorite) onFavoriteRemoved(stop) else onFavoriteAdded(stop) }
        }
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.live_group_predictions), Modifier.weight(1f))
            // The switch's new value is ignored. It shows isGroupedPredictions, so it moves only
            // once the caller changes that flag.
            Switch(checked = isGroupedPredictions, onCheckedChange = { onGroupedPredictionsToggled() })
        }
        AlertHeadlines(alerts)
        if (isGroupedPredictions) {
            // groupBy keeps first-seen order: rows "22 Loop" at 3, "36 Harbor" at 5 and "22 Loop"
            // at 11 give "22 Loop" with "3, 11", then "36 Harbor" with "5". A group is late if any
            // of its rows is.
            StateList(state, rows.groupBy { "${it.route} ${it.destination}" }.toList(), Modifier.weight(1f)) { (title, group) ->
                PredictionRow(title, group.joinToString(", ") { "${minutes(it.timestamp, it.predictedTime)}" },
                    group.any { it.isDelayed })
            }
        } else {
            StateList(state, rows, Modifier.weight(1f)) {
                PredictionRow("${it.route} ${it.destination}", "${minutes(it.timestamp, it.predictedTime)}", it.isDelayed)
            }
        }
        // isPro alone decides whether the ad row is added below the list.
        if (!isPro) AdBanner()
    }
}
