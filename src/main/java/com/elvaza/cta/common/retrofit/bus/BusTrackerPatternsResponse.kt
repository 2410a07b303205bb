/*
 * Describes the JSON reply whose "bustime-response" object may hold an error list and a pattern
 * list, with each pattern carrying its points. Moshi decodes it through the separate adapter for
 * each nested type, which maps the short JSON keys onto these properties.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BusTrackerPatternsResponse(
    @Json(name = "bustime-response")
    val root: Root
) {
    /**
     * Both lists are nullable, so a reply with only errors, only patterns, or neither still
     * decodes.
     */
    @JsonClass(generateAdapter = true)
    data class Root(
        @Json(name = "error")
        val errors: List<Error>?,

        @Json(name = "ptr")
        val patterns: List<Pattern>?,
    )

    @JsonClass(generateAdapter = true)
    data class Error(
        @Json(name = "msg")
        val message: String
    )

    @JsonClass(generateAdapter = true)
    data class Pattern(
        @Json(name = "pid")
        val id: String,

        @Json(name = "rtdir")
        val direction: String,

        @Json(name = "ln")
        val length: Double,

        @Json(name = "pt")
        val points: List<Point>
    )

    /**
     * Only stopId and stopName may be missing or null; the other four keys are required by the
     * point adapter.
     */
    @JsonClass(generateAdapter = true)
    data class Point(
        @Json(name = "seq")
        val sequence: Int,

        @Json(name = "lat")
        val latitude: Double,

        @Json(name = "lon")
        val longitude: Double,

        @Json(name = "typ")
        val type: String,

        @Json(name = "stpid")
        val stopId: String?,

        @Json(name = "stpnm")
        val stopName: String?,
    )
}
