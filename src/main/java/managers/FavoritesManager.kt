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
    val favorites = MutableStateFlow(read())

    /**
     * Appends [favorite] to the store, as the program's star does.
     */
    fun add(favorite: Favorite) {
        XmlFavorites().read(context).apply { add(favorite.toEntry()) }.write(context)
        favorites.value = read()
    }

    fun remove(favorite: Favorite) {
        XmlFavorites().read(context).apply { remove(favorite.toEntry()) }.write(context)
        favorites.value = read()
    }

    private fun read() = XmlFavorites().read(context).data.mapNotNull { it.toFavorite() }
}
