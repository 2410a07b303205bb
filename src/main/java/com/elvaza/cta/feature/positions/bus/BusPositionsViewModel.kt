/*
 * Maps two polling repositories into screen state: busRepository updates supply routes, while
 * routeRepository updates supply patterns and stops and its results are the raw positions;
 * onCleared stops both pollers when the view model is discarded.
 */
package com.elvaza.cta.feature.positions.bus

import base.BaseViewModel

import bus.BusTrackerService

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.map

import polling.PollingRepository

import timber.log.Timber

@HiltViewModel
class BusPositionsViewModel @Inject constructor(
    val busRepository: PollingRepository,
    val routeRepository: PollingRepository,
    val busTrackerService: BusTrackerService
) : BaseViewModel() {

    val busRoutes = busRepository.updates()
        .map { it.map { it.route } }
        .state(listOf())
    val routePatterns = routeRepository.updates()
        .map { it.map { it.pattern } }
        .state(listOf())
    val busPositions = routeRepository.results()
    /**
     * Stops repeated within one update are kept once; the value stays null until the first update
     * arrives.
     */
    val busStops = routeRepository.updates()
        .map { it.map { it.stop }.distinct() }
        .state(null)

    override fun onCleared() {
        Timber.i("Stopped updating bus positions and route patterns.")
        busRepository.stopUpdates()
        routeRepository.stopUpdates()
    }
}
