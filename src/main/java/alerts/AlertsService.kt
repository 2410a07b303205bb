/*
 * Fetches the alerts in force for a station from the alerts feed and turns them into Update rows
 * through mapAlerts. AlertsService owns the Retrofit proxy for AlertsApi. Both endpoints share one
 * path and differ only in their query parameters.
 */
package alerts

import com.elvaza.cta.common.retrofit.alerts.AlertsResponse
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import mapping.mapAlerts
import polling.Update
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The customer alerts feed (JSON), by routes or by station.
 */
@Singleton
class AlertsService @Inject constructor(@Named("alerts") retrofit: Retrofit) {
    /**
     * Built on the first call to getAlerts, so injecting the service creates no proxy.
     */
    val api: Lazy<AlertsApi> = lazy { retrofit.create(AlertsApi::class.java) }

    /**
     * The alerts in force for the lines stopping at station [stationId].
     */
    suspend fun getAlerts(stationId: String): List<Update> =
        mapAlerts(api.value.getStationAlerts(stationId, true, "json"))
}

interface AlertsApi {
    @GET("api/1.0/alerts.aspx")
    suspend fun getAlerts(
        @Query("routeid") routes: String,
        @Query("activeonly") activeOnly: Boolean,
        @Query("outputType") outputType: String,
    ): AlertsResponse

    @GET("api/1.0/alerts.aspx")
    suspend fun getStationAlerts(
        @Query("stationid") stationId: String,
        @Query("activeonly") activeOnly: Boolean,
        @Query("outputType") outputType: String,
    ): AlertsResponse
}
