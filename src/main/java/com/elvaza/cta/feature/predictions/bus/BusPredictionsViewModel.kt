/*
 * Drives the bus predictions screen: startUpdates begins polling predictions and, with an interval
 * argument of 300, route alerts for a stop, and onCleared stops both pollers. Pro status merges a
 * ProChecker reading taken at construction with billing purchases. Favorites are added, removed
 * and observed through a Favorite built from the same stop fields, and the grouped-predictions
 * switch lives in a state flow mirrored to SharedPreferences.
 */
package com.elvaza.cta.feature.predictions.bus

import alerts.AlertsService

import android.content.SharedPreferences

import androidx.core.content.edit

import base.BaseViewModel

import billing.BillingManager

import bus.BusTrackerService

import com.elvaza.cta.common.favorites.model.Favorite

import dagger.hilt.android.lifecycle.HiltViewModel

import data.Repository

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.updateAndGet

import managers.FavoritesManager
import managers.GroupsManager
import managers.RecentStopsManager
import managers.contains

import mapping.mapAlerts

import polling.PollingRepository

import pro.ProChecker

import stops.DataFieldsProvider

import timber.log.Timber

@HiltViewModel
class BusPredictionsViewModel @Inject constructor(
    val alertsRepository: PollingRepository,
    val alertsService: AlertsService,
    billingManager: BillingManager,
    val busTrackerService: BusTrackerService,
    val favoritesManager: FavoritesManager,
    val groupsManager: GroupsManager,
    val predictionRepository: PollingRepository,
    val prefs: SharedPreferences,
    proChecker: ProChecker,
    val recentStopsManager: RecentStopsManager,
    val repository: Repository,
) : BaseViewModel() {

    companion object {
        @JvmStatic
        suspend fun fetchAlerts(model: BusPredictionsViewModel, stop: DataFieldsProvider): Any? {
            // Distinct routes serving the stop, joined for the alerts request
            val routes = model.repository.stopRoutes(stop.stopId)
            val api = model.alertsService.api.value
            // For stop routes 22, 22 and 36 the request gets "22,36"; the api is read from the
            // service's current value on each call.
            return mapAlerts(api.getAlerts(routes.distinct().joinToString(","), true, "json"))
        }
    }

    /**
     * True when ProChecker reported pro at construction or any purchase is present, so false with
     * one purchase gives true; the ProChecker value is not re-read later.
     */
    val isPro = combineState(
        MutableStateFlow(proChecker.isPro()),
        billingManager.purchases.asStateFlow()
    ) { isPro, purchases ->
        isPro || purchases.isNotEmpty()
    }

    val predictions = predictionRepository.results()
    /**
     * Defaults to true when the preference has never been stored.
     */
    val groupPredictionsEnabled = MutableStateFlow(prefs.getBoolean("groupPredictions", true))

    override fun onCleared() {
        Timber.i("Stopping updates.")
        predictionRepository.stopUpdates()
        alertsRepository.stopUpdates()
    }

    fun addFavorite(stop: DataFieldsProvider) {
        favoritesManager.add(stop.run {
            Favorite(Favorite.Data(route, direction, null, stopId, stopName))
        })
    }

    fun removeFavorite(stop: DataFieldsProvider) {
        favoritesManager.remove(stop.run {
            Favorite(Favorite.Data(route, direction, null, stopId, stopName))
        })
    }

    /**
     * Emits only after both the prediction updates and the grouping flag have a value, then again
     * whenever either changes, each time paired with the given stop.
     */
    fun observePredictions(stop: DataFieldsProvider) =
        combine(
            predictionRepository.updates(),
            groupPredictionsEnabled
        ) { predictions, grouped ->
            predictions to grouped
        }.map { (predictions, grouped) -> Triple(stop, predictions, grouped) }

    fun startUpdates(stop: DataFieldsProvider, oppositeStop: DataFieldsProvider?) {
        Timber.i("Starting updates for stop=$stop and oppositeStop=$oppositeStop.")
        predictionRepository.poll { busTrackerService.predictions(stop, oppositeStop) }
        // Both pollers use the same stop; oppositeStop only goes into the predictions request.
        alertsRepository.poll(300L) { fetchAlerts(this@BusPredictionsViewModel, stop) }
    }

    /**
     * Built with the same fields as in addFavorite and removeFavorite; the flow is true when that
     * favorite is in the favorites list or in any group, and re-emits when either source changes.
     */
    fun observeFavorite(stop: DataFieldsProvider): Flow<Boolean> {
        val favorite = Favorite(Favorite.Data(stop.route, stop.direction, null, stop.stopId, stop.stopName))
        return combine(
            favoritesManager.favorites.asStateFlow(),
            groupsManager.groups()
        ) { favorites, groups ->
            favorite in favorites || groups.any { favorite in it }
        }
    }

    fun toggleGroupPredictions() {
        // The flip is atomic, and the new value goes to the same key read at construction, so true
        // becomes false and false is stored.
        val enabled = groupPredictionsEnabled.updateAndGet { !it }
        prefs.edit {
            putBoolean("groupPredictions", enabled)
        }
    }
}
