/*
 * Moshi data classes for a follow-train response: one object under the key "ctatt" that holds a
 * Root with a timestamp, an error code, an optional error message and an optional list of Eta
 * records. The adapter classes read and write these types using the same JSON key names.
 */
package com.elvaza.cta.common.retrofit.train

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import java.time.ZonedDateTime

@JsonClass(generateAdapter = true)
internal data class TrainTrackerFollowResponse(
    @Json(name = "ctatt") val root: Root,
) {
    /**
     * Only errorMessage and etas may be null, so a response can carry just a timestamp and an
     * error code.
     */
    @JsonClass(generateAdapter = true)
    internal data class Root(
        @Json(name = "tmst") val timestamp: ZonedDateTime,
        @Json(name = "errCd") val errorCode: Int,
        @Json(name = "errNm") val errorMessage: String?,
        @Json(name = "eta") val etas: List<Eta>?,
    )

    @JsonClass(generateAdapter = true)
    internal data class Eta(
        @Json(name = "staId") val stationId: String,
        @Json(name = "stpId") val stopId: String,
        @Json(name = "staNm") val stationName: String,
        @Json(name = "rn") val runNumber: String,
        @Json(name = "rt") val route: String,
        @Json(name = "destNm") val destination: String,
        @Json(name = "trDr") val trDr: String,
        @Json(name = "prdt") val currentTime: ZonedDateTime,
        @Json(name = "arrT") val arrivalTime: ZonedDateTime,
        @Json(name = "isApp") val isApproaching: String,
        @Json(name = "isSch") val isScheduled: String,
        @Json(name = "isFlt") val isFaulty: String,
        @Json(name = "isDly") val isDelayed: String,
    )
}
