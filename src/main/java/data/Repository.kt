/*
 * Reads stops for the Kotlin screens through the shared query and stopsNear helpers on the transit
 * database. The location-based methods wrap their work in refreshing, which raises the caller's
 * isRefreshing flag for the whole call. They wait for the fused client's last location and return
 * null or empty when there is none.
 */
package data

import android.content.Context
import android.location.Geocoder
import com.google.android.gms.location.FusedLocationProviderClient
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext
import location.awaitLastLocation
import model.Stop

/**
 * The stops of the shared transit database for the Kotlin screens.
 */
class Repository @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * Every train station of every line and direction, in travel order.
     */
    fun trainStops(): Flow<List<Stop>> = flow {
        // Cold flow: each collection runs the query anew and emits once, and a failed query emits
        // an empty list.
        emit(query(context, "SELECT rt, dir, trDr, stpid, stpnm FROM train_stops ORDER BY _id", arrayOf()) {
            Stop(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4))
        })
    }

    /**
     * The stops nearest to the device's last location, or null when it has none; [isRefreshing]
     * is true while they load.
     */
    suspend fun nearbyStops(
        locationClient: FusedLocationProviderClient,
        geocoder: Geocoder,
        isRefreshing: MutableStateFlow<Boolean>,
    ): NearbyStops? = refreshing(isRefreshing) {
        locationClient.awaitLastLocation()?.let { location ->
            val place = withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher, and any geocoder failure yields a null place, so the
                // stops still come back without an address. Only the first line of the first
                // result is kept.
                runCatching { geocoder.getFromLocation(location.latitude, location.longitude, 1) }
                    .getOrNull()?.firstOrNull()?.getAddressLine(0)
            }
            NearbyStops(place, stopsNear(context, location))
        }
    }

    /**
     * The routes serving the stops near the device's last location, those of the nearest first;
     * empty when it has no location.
     */
    suspend fun nearbyRoutes(
        locationClient: FusedLocationProviderClient,
        geocoder: Geocoder,
        isRefreshing: MutableStateFlow<Boolean>,
    ): List<String> = refreshing(isRefreshing) {
        // distinct keeps first occurrences, so stops with routes [22, 36] then [36, 8] give [22,
        // 36, 8].
        locationClient.awaitLastLocation()?.let { location ->
            stopsNear(context, location).flatMap { it.routes }.distinct()
        }.orEmpty()
    }

    /**
     * The bus routes that stop at [stopId].
     */
    suspend fun stopRoutes(stopId: String): List<String> =
        query(context, "SELECT DISTINCT rt FROM stops WHERE stpid = ?", arrayOf(stopId)) { it.getString(0) }

    private suspend fun <T> refreshing(isRefreshing: MutableStateFlow<Boolean>, block: suspend () -> T): T {
        isRefreshing.value = true
        try {
            return block()
        } finally {
            // Placed in finally, so the flag drops even when the block throws or the coroutine is
            // cancelled.
            isRefreshing.value = false
        }
    }
}
