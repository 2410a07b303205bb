/*
 * Exposes nearby stops and nearby routes as state, each recomputed from the repository whenever
 * retryTrigger emits, with isRefreshing handed to both repository calls; onCleared cancels any
 * location request token held in cancellationTokenSource.
 */
package com.elvaza.cta.feature.nearby

import android.location.Geocoder

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.tasks.CancellationTokenSource

import base.BaseViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import data.Repository

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

@HiltViewModel
class NearbyViewModel @Inject constructor(
    val geocoder: Geocoder,
    val locationClient: FusedLocationProviderClient,
    val repository: Repository,
) : BaseViewModel() {

    /**
     * Any new value re-runs both lookups, but a StateFlow drops equal values, so setting true
     * twice in a row triggers one retry while null then false triggers two.
     */
    val retryTrigger = MutableStateFlow<Boolean?>(null)
    val isRefreshing = MutableStateFlow(false)

    var cancellationTokenSource: CancellationTokenSource? = null

    val nearbyStops = retryTrigger
        .map { it ?: false }
        .map { repository.nearbyStops(locationClient, geocoder, isRefreshing) }
        .state(null)

    val nearbyRoutes = retryTrigger
        .map { it ?: false }
        .map { repository.nearbyRoutes(locationClient, geocoder, isRefreshing) }
        .state(listOf())

    override fun onCleared() {
        // Cancels the token unless it has already been cancelled
        cancellationTokenSource?.cancel()
        // Cleared afterwards so a later onCleared finds nothing to cancel.
        cancellationTokenSource = null
    }
}
