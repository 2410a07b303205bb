/*
 * Keeps the train stops screen's selected stop and sort order as state, restoring the order from
 * preferences when the view model is created.
 */
package com.elvaza.cta.feature.stops.train

import android.content.SharedPreferences
import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import model.Stop
import sort.StopOrder
import transit.TransitRepository

@HiltViewModel
class TrainStopsViewModel @Inject constructor(
    private val prefs: SharedPreferences,
    private val repository: TransitRepository,
) : BaseViewModel() {

  /**
   * Null means no stop is selected.
   */
  val selectedStop = MutableStateFlow<Stop?>(null)

  /**
   * Falls back to StopOrder.ID when no name is stored or when the stored name matches no StopOrder
   * constant.
   */
  val orderState =
      MutableStateFlow(
          prefs.getString(order, null)
              ?.let { name -> StopOrder.values().find { it.name == name } }
              ?: StopOrder.ID
      )

  private companion object {
    // Preference key whose value is matched against StopOrder names.
    const val order = "trainStops_order"
  }
}
