/*
 * Wraps three train tracker endpoints, called through a Retrofit interface created from the
 * retrofit named "train", and turns each answer into Updates. Every call checks the answer's error
 * code first. A nonzero code throws IllegalStateException with the service's message, or with
 * "Error" and the code when there is no message. The follow call is a property of function type,
 * so it can be handed as is to TrackerRepository.trackTrainUpdates as its service.
 */
package train

import com.elvaza.cta.common.retrofit.train.TrainTrackerArrivalsResponse
import com.elvaza.cta.common.retrofit.train.TrainTrackerFollowResponse
import com.elvaza.cta.common.retrofit.train.TrainTrackerPositionsResponse
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import polling.Update
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query
import tracking.TrackerState

/**
 * The train tracker's JSON feeds: arrivals, follow a run and positions. An answer with an error
 * code throws its message.
 */
@Singleton
class TrainTrackerService @Inject constructor(@Named("train") retrofit: Retrofit) {
    private val api = retrofit.create(TrainTrackerApi::class.java)

    /**
     * The arrivals at station [stationId], soonest first, each about its station.
     */
    suspend fun getPredictions(stationId: String): List<Update> {
        val root = api.arrivals(stationId).root
        if (root.errorCode != 0) error(root.errorMessage ?: "Error ${root.errorCode}")
        // sortedBy is stable, so arrivals with equal times keep the feed's order; a missing list
        // gives an empty result.
        return root.etas.orEmpty().sortedBy { it.arrivalTime }.map { Update(it.route, it, stop = it.stationName) }
    }

    /**
     * Follows a run: its coming stations, the next one as its position.
     */
    val trains: suspend (String) -> TrackerState = { runNumber ->
        val root = api.follow(runNumber).root
        if (root.errorCode != 0) error(root.errorMessage ?: "Error ${root.errorCode}")
        val stops = root.etas.orEmpty().map { Update(it.route, it, stop = it.stationName) }
        TrackerState.Tracking(stops, stops.firstOrNull())
    }

    /**
     * The trains under way on [routes] (comma-joined route codes), each about its destination.
     */
    suspend fun positions(routes: String): List<Update> {
        val root = api.positions(routes).root
        if (root.errorCode != 0) error(root.errorMessage ?: "Error ${root.errorCode}")
        // Flattens the routes into one list. Two routes with three and two trains give five
        // Updates, each tagged with its own route's name; a route without positions adds none.
        return root.routes.orEmpty().flatMap { route ->
            route.positions.orEmpty().map { Update(route.name, it, stop = it.destination) }
        }
    }
}

/**
 * Each path fixes outputType=JSON and Retrofit appends the query parameter; arrivals for station
 * 123, for example, asks ttarrivals.aspx?outputType=JSON&mapid=123.
 */
internal interface TrainTrackerApi {
    @GET("api/1.0/ttarrivals.aspx?outputType=JSON")
    suspend fun arrivals(@Query("mapid") stationId: String): TrainTrackerArrivalsResponse

    @GET("api/1.0/ttfollow.aspx?outputType=JSON")
    suspend fun follow(@Query("runnumber") runNumber: String): TrainTrackerFollowResponse

    @GET("api/1.0/ttpositions.aspx?outputType=JSON")
    suspend fun positions(@Query("rt") routes: String): TrainTrackerPositionsResponse
}
