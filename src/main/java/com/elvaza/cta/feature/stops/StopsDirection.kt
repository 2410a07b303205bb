package com.elvaza.cta.feature.stops

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The "direction" extra of the stops screens: a route's code ("22", "Red") and its direction as
 * the database keeps it, the direction's name for a bus route ("North Bound"), the direction code
 * (trDr, "1") for a train line.
 */
@Parcelize
data class StopsDirection(val route: String, val direction: String) : Parcelable
