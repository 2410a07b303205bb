/*
 * Turns the search query into results state: each query change cancels any search still running
 * for the previous query, and a null result becomes an empty list.
 */
package com.elvaza.cta.feature.search

import base.BaseViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import transit.TransitRepository

@OptIn(ExperimentalCoroutinesApi::class)
@HiltViewModel
class SearchViewModel @Inject constructor(private val repository: TransitRepository) : BaseViewModel() {

  /**
   * Starts as null, and that initial null is still passed to repository.search.
   */
  val query = MutableStateFlow<String?>(null)

  val results =
      toStateFlow(
          query
              .mapLatest { query -> repository.search(query) }
              .map { results -> results.orEmpty() },
          emptyList(),
      )
}
