/*
 * Draws a train station's arrival predictions from the view model's flows. The activity's stop
 * starts the updates and keys the favorite lookup. Tracker state, pro and billing state, the
 * grouping flag and the alerts are collected as Compose state, so each emission redraws the
 * screen. Arrivals are taken only from a Tracking state and shown one row each or merged per route
 * and destination. The star and the switch call back into the view model.
 */
package com.elvaza.cta.feature.predictions.train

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
import billing.BillingManager
import com.elvaza.cta.R
import com.elvaza.cta.common.retrofit.train.TrainTrackerArrivalsResponse
import com.elvaza.cta.feature.predictions.AdBanner
import com.elvaza.cta.feature.predictions.AlertHeadlines
import com.elvaza.cta.feature.predictions.FavoriteStar
import com.elvaza.cta.feature.predictions.Header
import com.elvaza.cta.feature.predictions.PredictionRow
import com.elvaza.cta.feature.predictions.StateList
import com.elvaza.cta.feature.predictions.minutes
import model.Stop
import tracking.TrackerState

/**
 * The station's arrivals, one row each or one per line and destination, with the grouping switch
 * and the star, and the station's alerts; the service's error instead of the list; an ad unless
 * pro. Opening it starts the view model's updates.
 */
@Composable
fun TrainPredictionsScreen(activity: TrainPredictionsActivity) {
    val vm = activity.viewModel
    // When the activity's stop is not a Stop, the screen draws nothing and starts no updates.
    val stop = activity.stop as? Stop ?: return
    // Keyed on the stop, so updates start once per stop rather than on every recomposition.
    LaunchedEffect(stop) { vm.startUpdates(stop) }
    val state = vm.trackerState.collectAsState().value
    val (isPro, billingState) = vm.proState.collectAsState().value
    val isGrouped = vm.groupPredictionsState.collectAsState().value
    // remember keeps one observed flow per stop, because a new flow on each recomposition would
    // restart the collection. Before the first emission the value is null, which counts as not a
    // favorite. After that, the stop is a favorite when it is loose or inside any group.
    val isFavorite = remember(stop) { vm.observeStop(stop) }.collectAsState(null).value
        ?.let { (favorite, favorites, groups) -> favorite in favorites || groups.any { favorite in it.favorites } } == true
    val alerts = vm.alertsRepository.results().collectAsState().value
    val rows = (state as? TrackerState.Tracking)?.items.orEmpty().map { it.item as TrainTrackerArrivalsResponse.Eta }

    Column(Modifier.fillMaxSize()) {
        Header(stop.name, "${stop.route} ${stop.dir}") {
            FavoriteStar(isFavorite) { if (isFavorite) vm.removeFavorite(stop) else vm.addFavorite(stop) }
        }
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.live_group_predictions), Modifier.weight(1f))
            Switch(checked = isGrouped, onCheckedChange = { vm.toggleGroupPredictions() })
        }
        AlertHeadlines(alerts)
        if (isGrouped) {
            // Rows that share route and destination merge into one. For example, two arrivals for
            // which minutes() gives 3 and 9 become one row reading "3, 9", flagged delayed if
            // either has isDelayed "1".
            StateList(state, rows.groupBy { "${it.route} ${it.destination}" }.toList(), Modifier.weight(1f)) { (title, group) ->
                PredictionRow(title, group.joinToString(", ") { "${minutes(it.currentTime, it.arrivalTime)}" },
                    group.any { it.isDelayed == "1" })
            }
        } else {
            StateList(state, rows, Modifier.weight(1f)) {
                PredictionRow("${it.route} ${it.destination}", "${minutes(it.currentTime, it.arrivalTime)}", it.isDelayed == "1")
            }
        }
        if (!isPro && billingState != BillingManager.BillingState.PAID) AdBanner()
    }
}
