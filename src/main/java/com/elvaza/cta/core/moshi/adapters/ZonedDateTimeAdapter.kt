/*
 * Moshi adapter that reads and writes ZonedDateTime as text through one formatter built from the
 * given pattern and zone.
 */
package com.elvaza.cta.core.moshi.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

class ZonedDateTimeAdapter(pattern: String?, zoneId: ZoneId) {
    /**
     * The zone override converts formatted values into zoneId and supplies the zone when parsed
     * text carries none.
     */
    val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern(pattern).withZone(zoneId)

    @FromJson
    fun fromJson(zonedDateTime: String): ZonedDateTime =
        ZonedDateTime.parse(zonedDateTime, formatter)

    @ToJson
    fun toJson(zonedDateTime: ZonedDateTime): String = formatter.format(zonedDateTime)
}
