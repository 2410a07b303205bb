/*
 * Mirrors the recents store in a state flow, newest first. After each add or remove it rereads the
 * whole store, so the flow shows exactly what was stored.
 */
package managers

import android.content.Context
import com.elvaza.cta.common.favorites.model.Favorite
import com.elvaza.cta.model.XmlRecents
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The recent stops of the program's store (recents.xml), newest first.
 */
class RecentStopsManager @Inject constructor(@ApplicationContext private val context: Context) {
    val recentStops = MutableStateFlow(read())

    /**
     * Adds [favorite] by the program's rule: not when it is a favorite; otherwise first, keeping 20.
     */
    fun add(favorite: Favorite) {
        // The store's add is handed the context and nothing is written here, unlike remove; the
        // flow is then refreshed by reading the store again.
        XmlRecents().add(context, favorite.toEntry())
        recentStops.value = read()
    }

    fun remove(favorite: Favorite) {
        val recents = XmlRecents().read(context)
        recents.remove(favorite.toEntry())
        recents.write(context)
        recentStops.value = read()
    }

    private fun read() = XmlRecents().read(context).data.mapNotNull { it.toFavorite() }
}
