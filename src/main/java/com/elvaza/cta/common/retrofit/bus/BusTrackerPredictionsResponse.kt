/*
 * Models the JSON body of a bus prediction reply: one wrapper object under "bustime-response" that
 * holds optional lists of predictions and of errors. With @JsonClass(generateAdapter = true),
 * Moshi looks for an adapter class named after each type, such as the four adapters in this
 * package, rather than using reflection.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.ZonedDateTime

@JsonClass(generateAdapter = true)
data class BusTrackerPredictionsResponse(
    @Json(name = "bustime-response") val root: Root
) {
    /**
     * Both lists are nullable, so a body with only errors, only predictions or neither still
     * parses, and callers must null-check each list.
     */
    @JsonClass(generateAdapter = true)
    data class Root(
        @Json(name = "error") val error: List<Error>?,
        @Json(name = "prd") val predictions: List<Prediction>?
    )

    /**
     * Every property is non-null, so one missing or null field makes the whole response fail to
     * parse.
     */
    @JsonClass(generateAdapter = true)
    data class Prediction(
        @Json(name = "tmstmp") val timestamp: ZonedDateTime,
        @Json(name = "stpid") val stopId: String, // Stop ID
        @Json(name = "stpnm") val stopName: String, // Stop name
        @Json(name = "vid") val vehicleId: String, // Vehicle ID
        @Json(name = "rt") val route: String, // Route
        @Json(name = "rtdir") val direction: String, // Route direction
        @Json(name = "des") val destination: String, // Destination
        @Json(name = "prdtm") val predictedTime: ZonedDateTime, // Predicted arrival time
        @Json(name = "dly") val isDelayed: Boolean // Whether the bus is delayed
    )

    @JsonClass(generateAdapter = true)
    data class Error(
        @Json(name = "msg") val message: String, // Error message
        @Json(name = "stpid") val stopId: String?, // Stop ID
        @Json(name = "vid") val vehicleId: String? // Vehicle ID
    )
}
