/*
 * Turns one polling repository of train data into screen state: each update yields the routes and
 * the distinct stops, results are exposed as the positions stream, and onCleared stops the
 * polling.
 */
package com.elvaza.cta.feature.positions.train

import base.BaseViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import data.Repository

import javax.inject.Inject

import kotlinx.coroutines.flow.map

import polling.PollingRepository

import timber.log.Timber

import train.TrainTrackerService

@HiltViewModel
class TrainPositionsViewModel @Inject constructor(
    val trainRepository: PollingRepository,
    val repository: Repository,
    val trainTrackerService: TrainTrackerService,
) : BaseViewModel() {

    val trainRoutes = trainRepository.updates()
        .map { it.map { it.route } }
        .state(listOf())
    val trainPositions = trainRepository.results()
    /**
     * Null rather than empty until the first update arrives; stops repeated within an update are
     * kept once.
     */
    val trainStops = trainRepository.updates()
        .map { it.map { it.stop }.distinct() }
        .state(null)

    override fun onCleared() {
        Timber.i("Stopped updating train positions.")
        trainRepository.stopUpdates()
    }
}
