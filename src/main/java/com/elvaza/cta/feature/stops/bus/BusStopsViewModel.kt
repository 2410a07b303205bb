/*
 * Holds the bus stops filter text as state, which stays null until a caller sets it.
 */
package com.elvaza.cta.feature.stops.bus

import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import transit.TransitRepository

@HiltViewModel
class BusStopsViewModel @Inject constructor(private val repository: TransitRepository) : BaseViewModel() {

  val query = MutableStateFlow<String?>(null)
}
