/*
 * Exposes repository.routes() as state, holding an empty list until that call returns.
 */
package com.elvaza.cta.feature.routes

import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.flow
import transit.TransitRepository

@HiltViewModel
class RoutesViewModel @Inject constructor(private val repository: TransitRepository) : BaseViewModel() {

  val routes = toStateFlow(flow { emit(repository.routes()) }, emptyList())
}
