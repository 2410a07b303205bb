/*
 * Hilt view model exposing the favorites as a read-only state flow and the groups flow, both taken
 * from the injected managers.
 */
package com.elvaza.cta.feature.favorites.modals

import base.BaseViewModel

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.asStateFlow

import managers.FavoritesManager
import managers.GroupsManager

@HiltViewModel
class SetGroupsViewModel @Inject constructor(
    val favoritesManager: FavoritesManager,
    val groupsManager: GroupsManager
) : BaseViewModel() {
    val favoritesFlow = favoritesManager.favorites.asStateFlow()
    val groupsFlow = groupsManager.groups()
}
