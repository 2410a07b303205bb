/*
 * Hilt view model for adding a favorite train stop: it exposes the repository's train stops as
 * state and a stop sort order read from preferences.
 */
package com.elvaza.cta.feature.favorites.add

import android.content.SharedPreferences

import base.BaseViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import data.Repository

import javax.inject.Inject

import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow

import managers.FavoritesManager
import managers.GroupsManager

import sort.StopOrder

import state.FavoritesState

@HiltViewModel
class AddFavoriteViewModel @Inject constructor(
    favoritesState: FavoritesState,
    val favoritesManager: FavoritesManager,
    val groupsManager: GroupsManager,
    val repository: Repository,
    appPreferences: SharedPreferences
) : BaseViewModel() {
    val favoritesState: FavoritesState

    val sortOrder: StopOrder

    init {
        this.favoritesState = favoritesState
        // The stored value is matched by enum name. A missing key or an unknown name falls back to
        // StopOrder.ID.
        sortOrder = appPreferences.getString("trainStops_order", null)?.let {
            // Matching is exact and case-sensitive, so a lowercase name matches no constant; the
            // preference is read only here, so later changes are not seen by this instance.
            StopOrder.values().find { value ->
                value.name == it
            }
        } ?: StopOrder.ID
    }

    /**
     * Wrapping in flow defers the repository call until collection; the empty list is the value
     * held before any stops arrive.
     */
    val trainStops = toStateFlow(
        flow { emitAll(repository.trainStops()) },
        emptyList()
    )
}
