package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A stop or station as the Kotlin screens pass it. The field names are the callers'; the view
 * models fill `Favorite.Data(type, routeId, direction, stopId, name)` from them in that order, so
 * they hold what the program's stores keep: [type] the route code ("22", "Red"), [routeId] the
 * direction's name ("North Bound"), [direction] the train direction code (`trDr`, "1"; null for a
 * bus stop), [stopId] the stop or station id and [name] its name.
 */
@Parcelize
data class Stop(
    val type: String,
    val routeId: String,
    val direction: String?,
    val stopId: String,
    val name: String,
) : Parcelable
