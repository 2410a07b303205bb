/*
 * Keeps the favorites store and a state flow of it in step. The flow starts from the store as read
 * at construction. Every add or remove reads the store afresh, changes it, writes it back and
 * publishes the written list. Entries lacking a route, stop id or name never reach the flow.
 */
package managers

import android.content.Context
import com.elvaza.cta.common.favorites.model.Favorite
import com.elvaza.cta.model.XmlFavorites
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The favorites of the program's store (favorites.xml), read when the manager is made.
 */
class FavoritesManager @Inject constructor(@ApplicationContext private val context: Context) {
    val favorites = MutableStateFlow(XmlFavorites().read(context).toFavorites())

    /**
     * Appends [favorite] to the store, as the program's star does.
     */
    fun add(favorite: Favorite) = change { add(favorite.toEntry()) }

    fun remove(favorite: Favorite) = change { remove(favorite.toEntry()) }

    /** Changes the stored list and writes it; the written list becomes [favorites]. */
    private fun change(block: XmlFavorites.() -> Unit) {
        // The store is read again before each change rather than rebuilt from the flow, so a
        // change written elsewhere since construction is kept.
        val store = XmlFavorites().read(context).apply(block)
        store.write(context)
        favorites.value = store.toFavorites()
    }

    private fun XmlFavorites.toFavorites() = data.mapNotNull { it.toFavorite() }
}
