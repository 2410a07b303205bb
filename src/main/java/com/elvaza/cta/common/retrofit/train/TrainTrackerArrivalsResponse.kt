/*
 * Describes the JSON body of an arrivals reply: one wrapper object whose only key, "ctatt", holds
 * a Root with a timestamp, an error code, an optional error message and an optional list of Eta
 * entries. The @Json names map the short wire keys onto readable property names.
 * @JsonClass(generateAdapter = true) makes Moshi use the matching adapter classes below for
 * reading and writing.
 */
package com.elvaza.cta.common.retrofit.train

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.ZonedDateTime

@JsonClass(generateAdapter = true)
data class TrainTrackerArrivalsResponse(
    @Json(name = "ctatt")
    val root: Root
) {
    /**
     * errorMessage and etas are nullable, so a reply may omit them. timestamp and errorCode must
     * be present.
     */
    @JsonClass(generateAdapter = true)
    data class Root(
        @Json(name = "tmst")
        val timestamp: ZonedDateTime,
        @Json(name = "errCd")
        val errorCode: Int,
        @Json(name = "errNm")
        val errorMessage: String?,
        @Json(name = "eta")
        val etas: List<Eta>?
    )

    /**
     * Every field is non-null. The isApp, isSch, isFlt and isDly flags stay raw strings rather
     * than booleans, so callers must read their text themselves.
     */
    @JsonClass(generateAdapter = true)
    data class Eta(
        @Json(name = "staId")
        val stationId: String,
        @Json(name = "stpId")
        val stopId: String,
        @Json(name = "staNm")
        val stationName: String,
        @Json(name = "rn")
        val runNumber: String,
        @Json(name = "rt")
        val route: String,
        @Json(name = "destNm")
        val destination: String,
        @Json(name = "trDr")
        val trDr: String,
        @Json(name = "prdt")
        val currentTime: ZonedDateTime,
        @Json(name = "arrT")
        val arrivalTime: ZonedDateTime,
        @Json(name = "isApp")
        val isApproaching: String,
        @Json(name = "isSch")
        val isScheduled: String,
        @Json(name = "isFlt")
        val isFaulty: String,
        @Json(name = "isDly")
        val isDelayed: String
    )
}
