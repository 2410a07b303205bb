/*
 * Holds the map screen's state across configuration changes: a state flow, the selected marker
 * item as Compose state, and the last visible bounds. It also looks up the device's last known
 * location. getLastLocation turns any exception into null, so callers get null both when location
 * permission is missing and when the lookup fails.
 */
package com.elvaza.cta.feature.map

import android.location.Location
import androidx.compose.runtime.mutableStateOf
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.maps.model.LatLngBounds
import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import data.MapRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import location.awaitLastLocation
import mapitems.MarkerItem
import mapitems.MapState
import timber.log.Timber

@HiltViewModel
class MapViewModel
    @Inject
    constructor(
        private val locationClient: FusedLocationProviderClient,
        private val repository: MapRepository,
    ) : BaseViewModel() {
        val state = MutableStateFlow<MapState>(MapState.Initial)

        val selectedItem = mutableStateOf<MarkerItem?>(null)

        var visibleBounds: LatLngBounds? = null

        suspend fun getLastLocation(): Location? =
            try {
                locationClient.awaitLastLocation()
            } catch (e: SecurityException) {
                Timber.w(e, "Location permission not granted.")
                null
            } catch (e: Exception) {
                Timber.e(e)
                null
            }
    }
