package com.elvaza.cta.feature.search

import com.google.android.gms.internal.ads.zk1
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import transit.TransitRepository
import viewmodel.BaseViewModel

@OptIn(ExperimentalCoroutinesApi::class)
class SearchViewModel(private val repository: TransitRepository) : BaseViewModel() {

  val query = zk1.a<String?>(null)

  val results =
      toStateFlow(
          query
              .mapLatest { query -> repository.search(query) }
              .map { results -> results.orEmpty() },
          emptyList(),
      )
}
