/*
 * A single Singleton instance holds the picked favorites and the shown section as state flows, so
 * view models that inject it see each other's changes. The picks start empty and the section
 * starts at FAVORITES.
 */
package state

import com.elvaza.cta.common.favorites.model.Favorite
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The favorites page's state, shared by its view models: the favorites picked on the page (for
 * an action such as setting their groups) and the section shown.
 */
@Singleton
class FavoritesState @Inject constructor() {
    val favorites = MutableStateFlow<List<Favorite>>(emptyList())
    val section = MutableStateFlow(Section.FAVORITES)

    enum class Section { FAVORITES, GROUPS, RECENTS }
}
