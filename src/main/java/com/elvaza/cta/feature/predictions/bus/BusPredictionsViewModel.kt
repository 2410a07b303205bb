package com.elvaza.cta.feature.predictions.bus

import alerts.AlertsService

import android.content.SharedPreferences
import android.os.CancellationSignal

import androidx.core.content.edit

import base.BaseViewModel

import billing.BillingManager

import bus.BusTrackerService

import com.elvaza.cta.common.favorites.model.Favorite
import com.google.android.gms.internal.ads.zk1

import dagger.hilt.android.lifecycle.HiltViewModel

import data.DaoCallable
import data.Repository

import javax.inject.Inject

import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.updateAndGet

import managers.FavoritesManager
import managers.GroupsManager
import managers.RecentStopsManager

import mapping.mapAlerts

import polling.PollingRepository

import pro.ProChecker

import q4.b0_2
import q4.x_2

import stops.DataFieldsProvider

@HiltViewModel
class BusPredictionsViewModel @Inject constructor(
    val busRepository: PollingRepository,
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
            val stopId = stop.stopId
            // Distinct routes serving the stop, joined for the alerts request
            val dao = model.repository.database.busStopDao()
            val query = b0_2.a(1, "SELECT DISTINCT rt FROM bus_stops WHERE stpid = ?")
            if (stopId == null) {
                query.C(1)
            } else {
                query.r(1, stopId)
            }
            val signal = CancellationSignal()
            val routes = pb.b_2.K(dao.db as x_2, signal, DaoCallable(dao, query, 13)) as List<*>
            val alertsService = model.alertsService
            pg.y_2.Y0(alertsService.tracker, "routes")
            val api = alertsService.api.value
            // distinct guards against repeated routes, so each route appears only once in the
            // request.
            val response = api.getAlerts(routes.distinct().joinToString(","), true, "json")
            return mapAlerts(response)
        }
    }

    /**
     * Pro if the checker reports it or any purchase exists; a new purchases value re-evaluates the
     * result.
     */
    val isPro = combineState(
        zk1.a(proChecker.isPro()),
        billingManager.purchases.asStateFlow()
    ) { isPro, purchases ->
        isPro || purchases.isNotEmpty()
    }

    val predictions = predictionRepository.results()
    /**
     * Grouping is on until the user first turns it off.
     */
    val groupPredictionsEnabled = zk1.a(prefs.getBoolean("groupPredictions", true))

    /**
     * Both pollers are started in startUpdates and must be stopped together.
     */
    override fun onCleared() {
        rh.c_2.a.f("Stopping updates.")
        predictionRepository.stopUpdates()
        busRepository.stopUpdates()
    }

    fun addFavorite(stop: DataFieldsProvider) {
        recentStopsManager.add(stop.run {
            Favorite(Favorite.Data(route, direction, null, stopId, stopName))
        })
    }

    fun removeFavorite(stop: DataFieldsProvider) {
        recentStopsManager.remove(stop.run {
            Favorite(Favorite.Data(route, direction, null, stopId, stopName))
        })
    }

    fun observeAlerts(stop: DataFieldsProvider) =
        combine(
            predictionRepository.updates(),
            groupPredictionsEnabled
        ) { predictions, grouped ->
            predictions to grouped
        }.map { (predictions, grouped) -> Triple(stop, predictions, grouped) }

    fun startUpdates(stop: DataFieldsProvider, oppositeStop: DataFieldsProvider?) {
        rh.c_2.a.f("Starting updates for stop=$stop and oppositeStop=$oppositeStop.")
        predictionRepository.poll { busTrackerService.predictions(stop, oppositeStop) }
        // Alerts poll on their own interval, separate from predictions.
        busRepository.poll(300L) { fetchAlerts(this@BusPredictionsViewModel, stop) }
    }

    /**
     * This must build Favorite from the same fields, in the same order and with a null third
     * field, as addFavorite, or equality checks miss stored entries.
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
        // updateAndGet flips the value atomically and returns the new one, so the saved preference
        // matches the flow even when toggles overlap.
        val enabled = groupPredictionsEnabled.updateAndGet { !it }
        prefs.edit {
            putBoolean("groupPredictions", enabled)
        }
    }
}
