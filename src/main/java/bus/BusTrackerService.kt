/*
 * Wraps the bus tracker's predictions, vehicles and patterns endpoints and turns their answers
 * into Update rows or a TrackerState. predictions serves a stop page. vehicles follows one bus by
 * chaining a vehicle lookup with a prediction lookup for the same id. positions lists a route's
 * buses by joining vehicles to patterns. An answer's error list throws only when its data list is
 * empty, so errors that come with data are ignored.
 */
package bus

import com.elvaza.cta.common.retrofit.bus.BusTrackerPatternsResponse
import com.elvaza.cta.common.retrofit.bus.BusTrackerPredictionsResponse
import com.elvaza.cta.common.retrofit.bus.BusTrackerVehiclesResponse
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import polling.Update
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query
import stops.DataFieldsProvider
import tracking.TrackerState

/**
 * The bus tracker's JSON feeds: predictions, vehicles and patterns. An answer with only errors
 * throws its first message.
 */
@Singleton
class BusTrackerService @Inject constructor(@Named("bus") retrofit: Retrofit) {
    private val api = retrofit.create(BusTrackerApi::class.java)

    /**
     * The predictions for [stop] and [oppositeStop], soonest first, each about its stop.
     */
    suspend fun predictions(stop: DataFieldsProvider, oppositeStop: DataFieldsProvider?): List<Update> {
        // Both ids go in one comma-separated stpid query; a null opposite stop drops out, so a
        // single stop sends just its own id.
        val root = api.predictions(listOfNotNull(stop.stopId, oppositeStop?.stopId).joinToString(",")).root
        val predictions = root.predictions.orEmpty()
        root.error?.firstOrNull()?.let { if (predictions.isEmpty()) error(it.message) }
        return predictions.sortedBy { it.predictedTime }
            .map { Update(it.route, it, stop = it.stopName) }
    }

    /**
     * Follows a bus: its position (route, pattern id, next stop) and its coming stops; an unknown
     * bus throws the service's error.
     */
    val vehicles: suspend (String) -> TrackerState = { vehicleId ->
        val root = api.vehicles(vehicleId = vehicleId).root
        val vehicle = root.vehicles?.firstOrNull()
            ?: error(root.errors?.firstOrNull()?.message ?: "Unknown vehicle $vehicleId")
        val stops = api.predictions(vehicleId = vehicleId).root.predictions.orEmpty()
            .sortedBy { it.predictedTime }
            .map { Update(it.route, it, stop = it.stopName) }
        TrackerState.Tracking(stops, Update(vehicle.route, vehicle, vehicle.patternId, stops.firstOrNull()?.stop))
    }

    /**
     * The buses on [route], each with its pattern and the stop of it nearest to the bus.
     */
    suspend fun positions(route: String): List<Update> {
        val root = api.vehicles(route = route).root
        val vehicles = root.vehicles.orEmpty()
        root.errors?.firstOrNull()?.let { if (vehicles.isEmpty()) error(it.message) }
        // Keyed by pattern id so each vehicle finds its pattern in one lookup; with a duplicate
        // id, the last pattern wins.
        val patterns = api.patterns(route).root.patterns.orEmpty().associateBy { it.id }
        return vehicles.map { vehicle ->
            val pattern = patterns[vehicle.patternId]
            // Squared planar distance in degrees, enough to rank points without a square root. For
            // example, a bus at 41.90, -87.60 compared with points at 41.91, -87.60 (0.0001) and
            // 41.90, -87.62 (0.0004) picks the first. Only points with a stop name count, and a
            // missing pattern yields no stop.
            val stop = pattern?.points?.filter { it.stopName != null }?.minByOrNull {
                (it.latitude - vehicle.latitude) * (it.latitude - vehicle.latitude) +
                    (it.longitude - vehicle.longitude) * (it.longitude - vehicle.longitude)
            }
            Update(vehicle.route, vehicle, pattern, stop?.stopName)
        }
    }
}

interface BusTrackerApi {
    @GET("bustime/api/v2/getpredictions?format=json")
    suspend fun predictions(
        @Query("stpid") stopIds: String? = null,
        @Query("vid") vehicleId: String? = null,
    ): BusTrackerPredictionsResponse

    @GET("bustime/api/v2/getvehicles?format=json")
    suspend fun vehicles(
        @Query("vid") vehicleId: String? = null,
        @Query("rt") route: String? = null,
    ): BusTrackerVehiclesResponse

    @GET("bustime/api/v2/getpatterns?format=json")
    suspend fun patterns(@Query("rt") route: String): BusTrackerPatternsResponse
}
