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
class FavoritesManager @Inject constructor(@ApplicationContext context: Context) {
    val favorites = MutableStateFlow(XmlFavorites().read(context).data.mapNotNull { it.toFavorite() })
}
