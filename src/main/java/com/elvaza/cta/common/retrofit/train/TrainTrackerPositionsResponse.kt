/*
 * Describes the positions reply as a nested tree of Moshi-mapped classes. The outer wrapper under
 * "ctatt" holds a Root with a timestamp, an error code, an optional message and optional routes,
 * and each route lists optional train positions. Json annotations map the short wire keys onto
 * these property names.
 */
package com.elvaza.cta.common.retrofit.train

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.ZonedDateTime
import qualifier.TrainListQualifier

@JsonClass(generateAdapter = true)
data class TrainTrackerPositionsResponse(
    @Json(name = "ctatt")
    val root: Root
) {
    @JsonClass(generateAdapter = true)
    data class Root(
        @Json(name = "tmst")
        val timestamp: ZonedDateTime,
        @Json(name = "errCd")
        val errorCode: Int,
        @Json(name = "errNm")
        val errorMessage: String?,
        @Json(name = "route")
        val routes: List<Route>?
    )

    /**
     * The positions list carries TrainListQualifier, so its adapter is looked up with that
     * qualifier.
     */
    @JsonClass(generateAdapter = true)
    data class Route(
        @Json(name = "@name")
        val name: String,
        @TrainListQualifier
        @Json(name = "train")
        val positions: List<TrainPosition>?
    )

    @JsonClass(generateAdapter = true)
    data class TrainPosition(
        @Json(name = "rn")
        val runNumber: String,
        @Json(name = "destNm")
        val destination: String,
        @Json(name = "lat")
        val latitude: Double,
        @Json(name = "lon")
        val longitude: Double,
        @Json(name = "heading")
        val heading: Int
    )
}
