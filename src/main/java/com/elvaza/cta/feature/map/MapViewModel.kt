package com.elvaza.cta.feature.map

import android.location.Location
import androidx.compose.runtime.mutableStateOf
import com.google.android.gms.internal.ads.zk1
import com.google.android.gms.maps.model.LatLngBounds
import common.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import data.MapRepository
import javax.inject.Inject
import location.awaitLastLocation
import mapitems.MarkerItem
import od.t_2
import rh.c_2
import t9.b_2

@HiltViewModel
class MapViewModel
    @Inject
    constructor(
        private val locationClient: b_2,
        private val repository: MapRepository,
    ) : BaseViewModel() {
        val state = zk1.a(t_2.K)

        // Held as Compose state so the UI updates when the selection changes.
        val selectedItem = mutableStateOf<MarkerItem?>(null)

        var visibleBounds: LatLngBounds? = null

        // Null means no location, a missing permission or any other failure. SecurityException
        // must be caught before Exception.
        suspend fun getLastLocation(): Location? =
            try {
                locationClient.awaitLastLocation()
            } catch (e: SecurityException) {
                c_2.a.d(e, "Location permission not granted.")
                null
            } catch (e: Exception) {
                c_2.a.c(e)
                null
            }
    }
