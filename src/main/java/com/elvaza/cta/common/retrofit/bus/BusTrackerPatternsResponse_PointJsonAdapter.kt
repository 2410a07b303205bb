/*
 * Converts one point between JSON and the Point class. "seq", "lat", "lon" and "typ" are required
 * and non-null, while "stpid" and "stpnm" are optional. fromJson gathers values into nullable
 * locals as keys arrive in any order, then checks the required ones at the end. toJson writes all
 * six keys, passing the optional pair through a nullable adapter.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BusTrackerPatternsResponse_PointJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BusTrackerPatternsResponse.Point>() {
  /**
   * The branch indices 0 to 5 below follow this exact order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("seq", "lat", "lon", "typ",
      "stpid", "stpnm")

  /**
   * Moshi's int reading rejects a value it cannot represent exactly as an int, so a "seq" of 1.5
   * fails instead of being truncated.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(),
      "sequence")

  /**
   * This adapter is shared by latitude and longitude.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "latitude")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * Unlike stringAdapter, this one is used without a null check, so a JSON null or a missing key
   * simply leaves the stop fields null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "stopId")

  override fun fromJson(reader: JsonReader): BusTrackerPatternsResponse.Point {
    var sequence: Int? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var type: String? = null
    var stopId: String? = null
    var stopName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> sequence = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sequence", "seq",
            reader)
        1 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
            "lat", reader)
        2 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
            "lon", reader)
        3 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "typ",
            reader)
        // For example, {"seq":3,"lat":41.9,"lon":-87.6,"typ":"x","stpid":"12"} has no "stpnm", so
        // stopId becomes "12" and stopName stays null.
        4 -> stopId = nullableStringAdapter.fromJson(reader)
        5 -> stopName = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required fields are checked in declaration order. Duplicate keys keep their last value,
    // because each branch overwrites the local.
    return BusTrackerPatternsResponse.Point(
        sequence = sequence ?: throw Util.missingProperty("sequence", "seq", reader),
        latitude = latitude ?: throw Util.missingProperty("latitude", "lat", reader),
        longitude = longitude ?: throw Util.missingProperty("longitude", "lon", reader),
        type = type ?: throw Util.missingProperty("type", "typ", reader),
        stopId = stopId,
        stopName = stopName
    )
  }

  override fun toJson(writer: JsonWriter, value: BusTrackerPatternsResponse.Point?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("seq")
    intAdapter.toJson(writer, value.sequence)
    writer.name("lat")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("lon")
    doubleAdapter.toJson(writer, value.longitude)
    writer.name("typ")
    stringAdapter.toJson(writer, value.type)
    // Null stop fields still reach the writer as nulls. Whether the names appear in the output
    // depends on the JsonWriter's serializeNulls setting.
    writer.name("stpid")
    nullableStringAdapter.toJson(writer, value.stopId)
    writer.name("stpnm")
    nullableStringAdapter.toJson(writer, value.stopName)
    writer.endObject()
  }

  /**
   * 54 equals 21 + 32 + 1, the length of the built string.
   */
  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("BusTrackerPatternsResponse.Point").append(')') } }
