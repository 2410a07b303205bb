package com.elvaza.cta.feature.stops.bus

import com.google.android.gms.internal.ads.zk1
import transit.TransitRepository
import viewmodel.BaseViewModel

class BusStopsViewModel(private val repository: TransitRepository) : BaseViewModel() {

  /**
   * Typed String? so it can hold null as well as text.
   */
  val query = zk1.a<String?>(null)
}
