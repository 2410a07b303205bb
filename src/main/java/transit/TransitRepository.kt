/*
 * Reads routes and stops from the shared transit database through data.query, which runs SQL with
 * bound arguments and maps each cursor row to a value. Bus rows come from routes and stops, train
 * rows from train_routes and train_stops, and bus stops carry NULL for trDr. routes sorts on a
 * constant t, 0 for buses and 1 for trains, then on _id. stops picks its table with
 * Trains.contains(route), so direction is matched against dir for a bus route and trDr for a train
 * line.
 */
package transit

import android.content.Context
import com.elvaza.cta.model.Trains
import dagger.hilt.android.qualifiers.ApplicationContext
import data.query
import javax.inject.Inject
import model.Route
import model.Stop

/**
 * Routes, stops and the stop search of the shared transit database.
 */
class TransitRepository @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * The bus stops and train stations whose names match [query] (full words, as the program's
     * search takes them), train stations first; null for no query, empty for one the full-text
     * search cannot read.
     */
    suspend fun search(query: String?): List<Stop>? {
        // A null or blank query returns null before touching the database, so callers can tell "no
        // search" apart from "no hits".
        if (query.isNullOrBlank()) return null
        // The same text is bound to both MATCH clauses. Adding 1000 to bus ids puts bus stops
        // after train stations only while train ids stay below that offset: a bus stop with _id 5
        // sorts as 1005, after a station with _id 40. UNION also drops rows that are equal in
        // every column, o included.
        return query(
            context,
            "SELECT s.rt, dir, NULL AS trDr, stpid, s.stpnm, s._id + 1000 AS o FROM stops s " +
                "INNER JOIN stops_fts USING (_id) WHERE stops_fts MATCH ? " +
                "UNION SELECT rt, dir, trDr, stpid, ts.stpnm, _id AS o FROM train_stops ts " +
                "INNER JOIN train_stops_fts USING (_id) WHERE train_stops_fts MATCH ? ORDER BY o",
            arrayOf(query, query),
        ) { Stop(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4)) }
    }

    /**
     * The bus routes, then the train lines, in the database's order.
     */
    suspend fun routes(): List<Route> =
        query(
            context,
            "SELECT rt, rtnm, 0 AS t, _id FROM routes " +
                "UNION ALL SELECT rt, rtnm, 1, _id FROM train_routes ORDER BY t, _id",
            arrayOf(),
        ) { Route(it.getString(0), it.getString(1), it.getInt(2) == 1) }

    /**
     * The stops of [route] in [direction], in travel order: for a bus route the direction's name
     * ("North Bound"), for a train line its direction code (trDr, "1").
     */
    suspend fun stops(route: String, direction: String): List<Stop> =
        query(
            context,
            if (Trains.contains(route)) {
                "SELECT rt, dir, trDr, stpid, stpnm FROM train_stops WHERE rt = ? AND trDr = ? ORDER BY _id"
            } else {
                "SELECT rt, dir, NULL, stpid, stpnm FROM stops WHERE rt = ? AND dir = ? ORDER BY _id"
            },
            arrayOf(route, direction),
        ) { Stop(it.getString(0), it.getString(1), it.getString(2), it.getString(3), it.getString(4)) }
}
