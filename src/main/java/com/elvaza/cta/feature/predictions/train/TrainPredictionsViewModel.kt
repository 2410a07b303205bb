/*
 * Drives the predictions for one train stop: startUpdates starts polling predictions into
 * repository and alerts into alertsRepository, and onCleared stops both. observeStop reports
 * whether the stop is a favorite, and toggleGroupPredictions keeps the grouping flag and its
 * preference in step.
 */
package com.elvaza.cta.feature.predictions.train

import alerts.AlertsService
import android.content.SharedPreferences
import androidx.core.content.edit
import base.BaseViewModel
import billing.BillingManager
import com.elvaza.cta.common.favorites.model.Favorite
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.updateAndGet
import managers.FavoritesManager
import managers.GroupsManager
import managers.RecentStopsManager
import model.Stop
import polling.PollingRepository
import pro.ProChecker
import timber.log.Timber
import train.TrainTrackerService

@HiltViewModel
class TrainPredictionsViewModel @Inject constructor(
    val alertsRepository: PollingRepository,
    private val alertsService: AlertsService,
    billingManager: BillingManager,
    private val favoritesManager: FavoritesManager,
    private val groupsManager: GroupsManager,
    proChecker: ProChecker,
    private val repository: PollingRepository,
    private val prefs: SharedPreferences,
    private val recentStopsManager: RecentStopsManager,
    private val trainTrackerService: TrainTrackerService,
) : BaseViewModel() {

  /**
   * isPro is read once here and its flow is not kept, so any later change in this pair can come
   * only from billingState.
   */
  val proState =
      combineState(MutableStateFlow(proChecker.isPro()), billingManager.billingState.asStateFlow()) {
          isPro,
          billingState ->
        Pair(isPro, billingState)
      }
  val trackerState = repository.state()

  val groupPredictionsState =
      MutableStateFlow(prefs.getBoolean("groupPredictions", true)) // group predictions enabled by default

  /**
   * Stops both pollers started by startUpdates, so polling ends with the view model.
   */
  override fun onCleared() {
    Timber.i("Stopping train prediction updates.")
    repository.stop()
    alertsRepository.stop()
  }

  /**
   * Builds the same Favorite key as removeFavorite and observeStop, so all three must pass the
   * same fields in the same order to match.
   */
  fun addFavorite(stop: Stop) {
    val favorite =
        Favorite(Favorite.Data(stop.route, stop.dir, stop.trDr, stop.stopId, stop.name))
    favoritesManager.add(favorite)
  }

  fun removeFavorite(stop: Stop) {
    val favorite =
        Favorite(Favorite.Data(stop.route, stop.dir, stop.trDr, stop.stopId, stop.name))
    favoritesManager.remove(favorite)
  }

  fun startUpdates(stop: Stop) {
    Timber.i("Starting train prediction updates for stop=$stop.")
    // The stop id is captured once, so both pollers query the same stop.
    val sid = stop.stopId
    startPolling(repository) { trainTrackerService.getPredictions(sid) }
    startPolling(alertsRepository, 300L, 0L) { alertsService.getAlerts(sid) }
  }

  /**
   * Returns a cold flow that pairs the fixed favorite built here with each new favorites or groups
   * value, so a caller can check the favorite against them.
   */
  fun observeStop(stop: Stop) =
      Favorite(Favorite.Data(stop.route, stop.dir, stop.trDr, stop.stopId, stop.name))
          .let { favorite ->
            combine(
                favoritesManager.favorites.asStateFlow(),
                groupsManager.groups(),
            ) { favorites, groups ->
              Triple(favorite, favorites, groups)
            }
          }

  fun toggleGroupPredictions() {
    // updateAndGet flips the flag and returns the new value, which is then saved so it replaces
    // the default of true.
    val setting = groupPredictionsState.updateAndGet { !it }
    prefs.edit { putBoolean("groupPredictions", setting) }
  }
}
