/*
 * Wraps a Favorite.Data in a Parcelable and reads route, direction, stop id and name through
 * getters. Parcelize writes only the constructor property, so only data travels in the parcel.
 */
package stops

import android.os.Parcelable
import com.elvaza.cta.common.favorites.model.Favorite
import kotlinx.parcelize.Parcelize

/**
 * A stop's fields read from a favorite's data; passed between screens as the "stop" extra.
 */
@Parcelize
data class DataFieldsProvider(val data: Favorite.Data) : Parcelable {
    val route: String get() = data.route
    val direction: String get() = data.dir
    val stopId: String get() = data.stopId
    val stopName: String get() = data.stopName
}
