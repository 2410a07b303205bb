/*
 * Hilt view model that follows one bus: startTracking hands the vehicle id and the bus tracker's
 * vehicles to the tracker repository, whose updates feed vehicleState and whose status feeds
 * routeState. Clearing the view model stops the repository.
 */
package com.elvaza.cta.feature.follow.bus

import base.BaseViewModel

import bus.BusTrackerService

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import timber.log.Timber

import tracker.TrackerRepository

import tracking.TrackerState

@HiltViewModel
class FollowBusViewModel @Inject constructor(
    private val busTrackerService: BusTrackerService,
    private val trackerRepository: TrackerRepository
) : BaseViewModel() {
    /**
     * Holds TrackerState.Initial until the repository emits its first update.
     */
    val vehicleState = toStateFlow(trackerRepository.updates(), TrackerState.Initial)

    val routeState = trackerRepository.status()

    override fun onCleared() {
        Timber.i("Stopping updates.")
        trackerRepository.stop()
    }

    fun startTracking(vehicleId: String) {
        Timber.i("Starting updates for vehicleId=$vehicleId.")

        launchTracking(trackerRepository) {
            trackBusUpdates(
                vehicleId,
                busTrackerService.vehicles)
        }
    }
}
