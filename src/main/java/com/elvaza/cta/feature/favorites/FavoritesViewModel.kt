/*
 * Hilt view model for the favorites screen, exposing favorites, groups, recent stops and review
 * state as flows from injected managers and state. On construction it restores the selected group
 * id from shared preferences, then derives the selected group by combining that id with the group
 * list, so the group list and the restored id together decide which group is current.
 */
package com.elvaza.cta.feature.favorites

import android.content.SharedPreferences

import base.BaseViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import java.util.UUID

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

import managers.FavoritesManager
import managers.GroupsManager
import managers.RecentStopsManager

import review.ReviewPrefs

import timber.log.Timber

import state.FavoritesState

@HiltViewModel
class FavoritesViewModel @Inject constructor(
    favoritesState: FavoritesState,
    private val favoritesManager: FavoritesManager,
    private val groupsManager: GroupsManager,
    private val recentStopsManager: RecentStopsManager,
    private val reviewPrefs: ReviewPrefs,
    private val prefs: SharedPreferences
) : BaseViewModel() {
    val favoritesState: FavoritesState
    private val selectedGroupId: MutableStateFlow<UUID?>

    /** Looks for saved selectedGroupId. */
    init {
        this.favoritesState = favoritesState
        // A stored string that is not a valid UUID is logged and treated as no selection, rather
        // than letting construction fail.
        val initialGroupId = prefs.getString("selected_group_id", null)?.let {
            try {
                UUID.fromString(it)
            } catch (exception: IllegalArgumentException) {
                Timber.w(exception, "Invalid UUID from string=$it")
                null
            }
        }
        // The init block must stay above selectedGroup: property initializers run in source order,
        // and combineState reads selectedGroupId, which would not yet be assigned if this block
        // came later.
        this.selectedGroupId = MutableStateFlow(initialGroupId)
    }

    val reviewFlow = reviewPrefs.reviewState.asStateFlow()
    val favoritesFlow = favoritesState.favorites.asStateFlow()
    val favoritesManagerFlow = favoritesManager.favorites.asStateFlow()
    val groupsFlow = groupsManager.groups()
    val recentStopsFlow = recentStopsManager.recentStops.asStateFlow()

    /**
     * Yields null when no group's id equals the restored id, for example when nothing was saved or
     * the saved group is no longer in the list.
     */
    val selectedGroup = combineState(
        groupsFlow,
        selectedGroupId
    ) { groups, selectedGroupId ->
        groups.firstOrNull {
            it.id == selectedGroupId
        }
    }

    val favoritesSection = favoritesState.section

}
