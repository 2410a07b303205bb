/*
 * Hilt view model that follows one train run: startTracking passes the run number and the train
 * tracker's trains to the tracker repository, whose updates become runState and whose status is
 * stopState.
 */
package com.elvaza.cta.feature.follow.train

import base.BaseViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import timber.log.Timber

import tracker.TrackerRepository

import tracking.TrackerState

import train.TrainTrackerService

@HiltViewModel
class FollowTrainViewModel @Inject constructor(
    private val trainTrackerService: TrainTrackerService,
    private val trackerRepository: TrackerRepository,
) : BaseViewModel() {
    val runState = toStateFlow(trackerRepository.updates(), TrackerState.Initial)

    val stopState = trackerRepository.status()

    /**
     * Stopping here ends repository updates once this view model is discarded.
     */
    override fun onCleared() {
        Timber.i("Stop updates.")
        trackerRepository.stop()
    }

    fun startTracking(runNumber: String) {
        Timber.i("Started updates, runNumber=$runNumber.")

        launchTracking(trackerRepository) {
            trackTrainUpdates(
                runNumber = runNumber,
                service = trainTrackerService.trains
            )
        }
    }
}
