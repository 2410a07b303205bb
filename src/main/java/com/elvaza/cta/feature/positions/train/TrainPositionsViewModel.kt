package com.elvaza.cta.feature.positions.train

import base.BaseViewModel

import data.Repository

import kotlinx.coroutines.flow.map

import polling.PollingRepository

import train.TrainTrackerService

class TrainPositionsViewModel(
    val trainRepository: PollingRepository,
    val repository: Repository,
    val trainTrackerService: TrainTrackerService,
) : BaseViewModel() {

    val trainRoutes = trainRepository.updates()
        .map { it.map { it.route } }
        .state(listOf())
    val trainPositions = trainRepository.results()
    /**
     * distinct keeps one entry per stop; the null start separates "not loaded yet" from an empty
     * result.
     */
    val trainStops = trainRepository.updates()
        .map { it.map { it.stop }.distinct() }
        .state(null)

    override fun onCleared() {
        rh.c_2.a.f("Stopped updating train positions.")
        trainRepository.stopUpdates()
    }
}
