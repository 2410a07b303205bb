/*
 * Converts one vehicle object with seven required keys to and from Vehicle. fromJson collects each
 * key into a nullable local inside the loop and ignores unknown keys. Only after endObject does it
 * check that every key arrived, so a missing key and a null key fail at different points. toJson
 * writes all seven keys in a fixed order.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BusTrackerVehiclesResponse_VehicleJsonAdapter(moshi: Moshi) : JsonAdapter<BusTrackerVehiclesResponse.Vehicle>() {
  /**
   * The index of each name here is the branch number in fromJson's when, so reordering this list
   * without renumbering the branches would assign values to the wrong properties.
   */
  private val options = JsonReader.Options.of("rt", "des", "vid", "lat", "lon", "hdg", "pid")
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "route")
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType!!, emptySet(), "latitude")
  /**
   * An int adapter needs an exact integer, so a heading such as 90.5 fails parsing instead of
   * being truncated.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!, emptySet(), "heading")

  override fun fromJson(reader: JsonReader): BusTrackerVehiclesResponse.Vehicle {
    // The locals start as nullable even for Double and Int, so null can mark a key not yet seen. A
    // primitive default such as 0.0 could not be told apart from a real value.
    var route: String? = null
    var destination: String? = null
    var vehicleId: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var heading: Int? = null
    var patternId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Each branch rejects an explicit JSON null immediately. A duplicate key simply overwrites
        // the earlier value.
        0 -> route = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("route", "rt", reader)
        1 -> destination = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("destination", "des", reader)
        2 -> vehicleId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("vehicleId", "vid", reader)
        3 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude", "lat", reader)
        4 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude", "lon", reader)
        5 -> heading = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("heading", "hdg", reader)
        6 -> patternId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("patternId", "pid", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are checked in argument order, so an object lacking both "lat" and "pid"
    // reports latitude first.
    return BusTrackerVehiclesResponse.Vehicle(
        route = route ?: throw Util.missingProperty("route", "rt", reader),
        destination = destination ?: throw Util.missingProperty("destination", "des", reader),
        vehicleId = vehicleId ?: throw Util.missingProperty("vehicleId", "vid", reader),
        latitude = latitude ?: throw Util.missingProperty("latitude", "lat", reader),
        longitude = longitude ?: throw Util.missingProperty("longitude", "lon", reader),
        heading = heading ?: throw Util.missingProperty("heading", "hdg", reader),
        patternId = patternId ?: throw Util.missingProperty("patternId", "pid", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BusTrackerVehiclesResponse.Vehicle?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the fixed order rt, des, vid, lat, lon, hdg, pid, whatever order the
    // input used.
    writer.beginObject()
    writer.name("rt")
    stringAdapter.toJson(writer, value_.route)
    writer.name("des")
    stringAdapter.toJson(writer, value_.destination)
    writer.name("vid")
    stringAdapter.toJson(writer, value_.vehicleId)
    writer.name("lat")
    doubleAdapter.toJson(writer, value_.latitude)
    writer.name("lon")
    doubleAdapter.toJson(writer, value_.longitude)
    writer.name("hdg")
    intAdapter.toJson(writer, value_.heading)
    writer.name("pid")
    stringAdapter.toJson(writer, value_.patternId)
    writer.endObject()
  }

  /**
   * The capacity of 56 equals the final text length: 21 characters for the prefix, 34 for the
   * class name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("BusTrackerVehiclesResponse.Vehicle")
          .append(')')
    }
}
