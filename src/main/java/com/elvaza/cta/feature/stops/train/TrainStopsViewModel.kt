package com.elvaza.cta.feature.stops.train

import android.content.SharedPreferences
import com.google.android.gms.internal.ads.zk1
import model.Stop
import sort.StopOrder
import transit.TransitRepository
import viewmodel.BaseViewModel

class TrainStopsViewModel(
    private val prefs: SharedPreferences,
    private val repository: TransitRepository,
) : BaseViewModel() {

  val selectedStop = zk1.a<Stop?>(null)

  val orderState =
      zk1.a(
          prefs.getString(order, null)
              ?.let { v -> StopOrder.values().find { w -> w.name == v } }
              ?: StopOrder.ID
      )

  private companion object {
    const val order = "trainStops_order"
  }
}
