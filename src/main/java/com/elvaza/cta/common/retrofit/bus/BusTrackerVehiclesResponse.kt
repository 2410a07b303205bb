/*
 * Models the vehicles response for Moshi as an outer object whose single "bustime-response" key
 * holds a Root, which holds optional lists of errors and vehicles. Each @Json name maps a short
 * wire key to a Kotlin property. Non-null properties in Vehicle and Error make a missing or null
 * key fail parsing, while Root's two lists may be absent.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
  data class BusTrackerVehiclesResponse(
  @Json(name = "bustime-response") val root: Root
) {

  @JsonClass(generateAdapter = true)
  data class Root(
    @Json(name = "error") val errors: List<Error>?,
    @Json(name = "vehicle") val vehicles: List<Vehicle>?
  )

  @JsonClass(generateAdapter = true)
  data class Vehicle(
    @Json(name = "rt") val route: String,
    @Json(name = "des") val destination: String,
    @Json(name = "vid") val vehicleId: String,
    @Json(name = "lat") val latitude: Double,
    @Json(name = "lon") val longitude: Double,
    @Json(name = "hdg") val heading: Int,
    @Json(name = "pid") val patternId: String

  )

  @JsonClass(generateAdapter = true)
  data class Error(
    @Json(name = "msg") val message: String
  )
}
