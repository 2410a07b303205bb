package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A stop or station as the Kotlin screens pass it, with what the program's stores keep: [route]
 * the route code ("22", "Red"), [dir] the direction's name ("North Bound"), [trDr] the train
 * direction code ("1"; null for a bus stop), [stopId] the stop or station id and [name] its name.
 */
@Parcelize
data class Stop(
    val route: String,
    val dir: String,
    val trDr: String?,
    val stopId: String,
    val name: String,
) : Parcelable
