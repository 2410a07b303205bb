/*
 * Holds the database helpers behind the repositories. query runs SQL on the IO dispatcher and maps
 * each row. stopsNear builds on it to rank all bus and train stops by distance from a location.
 * Distances are computed in Kotlin, not SQL, so every stop row is read and sorted before the
 * nearest are kept.
 */
package data

import android.content.Context
import android.database.Cursor
import android.location.Location
import com.elvaza.cta.utils.DatabaseHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.Stop

/**
 * A stop near a location: the stop, its place, how far it is (metres) and the routes serving it.
 */
data class NearbyStop(
    val stop: Stop,
    val latitude: Double,
    val longitude: Double,
    val distance: Float,
    val routes: List<String>,
)

/**
 * The stops near the last location: the place's address when the geocoder knows it, and the
 * stops, nearest first.
 */
data class NearbyStops(val place: String?, val stops: List<NearbyStop>)

/**
 * Runs [sql] with [args] on the shared transit database and reads each row; empty when the query
 * fails.
 */
internal suspend fun <T> query(context: Context, sql: String, args: Array<String>, row: (Cursor) -> T): List<T> =
    withContext(Dispatchers.IO) {
        /**
         * use closes the cursor after reading; a null cursor, meaning SQLite failed, becomes an
         * empty list.
         */
        DatabaseHelper.getInstance(context).rawQuery(sql, args)?.use { cursor ->
            generateSequence { if (cursor.moveToNext()) row(cursor) else null }.toList()
        }.orEmpty()
    }

/**
 * The [count] bus stops and train stations (one per line and direction) nearest to [location].
 */
internal suspend fun stopsNear(context: Context, location: Location, count: Int = NEARBY_COUNT): List<NearbyStop> {
    // One buffer is reused for every row; distance[0] is read right after each call fills it.
    val distance = FloatArray(1)
    return query(
        context,
        "SELECT rt, dir, NULL AS trDr, stpid, stpnm, lat, lon, other_rts FROM stops " +
            "UNION ALL SELECT rt, dir, trDr, stpid, stpnm, lat, lon, other_rts FROM train_stops",
        arrayOf(),
    ) {
        Location.distanceBetween(location.latitude, location.longitude, it.getDouble(5), it.getDouble(6), distance)
        // other_rts splits on '|', so "22|36" gives [22, 36] and NULL gives an empty list.
        NearbyStop(
            Stop(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4)),
            it.getDouble(5),
            it.getDouble(6),
            distance[0],
            it.getString(7)?.split('|').orEmpty(),
        )
    }.sortedBy { it.distance }.take(count)
}

private const val NEARBY_COUNT = 20
