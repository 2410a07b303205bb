/*
 * Hilt view model for the group editor that exposes the number of groups as state, plus the
 * favorites section.
 */
package com.elvaza.cta.feature.favorites.edit_groups

import base.BaseViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map

import managers.GroupsManager

import state.FavoritesState

@HiltViewModel
class EditGroupsViewModel @Inject constructor(
    favoritesState: FavoritesState,
    val groupsManager: GroupsManager
) : BaseViewModel() {
    /**
     * The starting count comes from the groups flow's current value, so three existing groups
     * start the state at 3 before any update.
     */
    val groupsState: StateFlow<Int> = toStateFlow(groupsManager.groups().map { it.size }, groupsManager.groups().value.size)
    val favoritesSection = favoritesState.section
}
