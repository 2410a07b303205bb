package com.elvaza.cta.feature.routes

import kotlinx.coroutines.flow.flow
import transit.TransitRepository
import viewmodel.BaseViewModel

class RoutesViewModel(private val repository: TransitRepository) : BaseViewModel() {

  /**
   * Emits an empty list until repository.routes() returns, then its single result.
   */
  val routes = toStateFlow(flow { emit(repository.routes()) }, emptyList())
}
