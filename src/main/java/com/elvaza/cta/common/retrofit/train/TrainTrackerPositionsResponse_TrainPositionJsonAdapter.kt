/*
 * Reads and writes one train position. fromJson walks the object's keys, fills five locals through
 * three adapters and builds TrainPosition once the object closes, throwing if any field is missing
 * or null. toJson writes the five keys back in a fixed order through the same adapters.
 */
package com.elvaza.cta.common.retrofit.train

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TrainTrackerPositionsResponse_TrainPositionJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TrainTrackerPositionsResponse.TrainPosition>() {
  /**
   * Indices 0 to 4 map to rn, destNm, lat, lon and heading, and the when branches in fromJson
   * depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "rn",
      "destNm",
      "lat",
      "lon",
      "heading"
  )

  /**
   * The trailing name only labels lookup errors; this adapter also parses destination.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "runNumber")

  /**
   * Likewise, one Double adapter parses both lat and lon.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "latitude")

  private val headingAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "heading")

  override fun fromJson(reader: JsonReader): TrainTrackerPositionsResponse.TrainPosition {
    var runNumber: String? = null
    var destination: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var heading: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> runNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "runNumber", "rn", reader)
        // destNm shares the String adapter with rn. The error still names destination and destNm.
        1 -> destination = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "destination", "destNm", reader)
        2 -> latitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latitude",
            "lat", reader)
        // Latitude and longitude are kept exactly as parsed, with no range check or rounding.
        3 -> longitude = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("longitude",
            "lon", reader)
        4 -> heading = headingAdapter.fromJson(reader) ?: throw Util.unexpectedNull("heading",
            "heading", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: an object with rn, destNm, lat and lon but no heading passes the loop and throws
    // here with a missing-property error for heading, while an unknown key such as "extra" was
    // already skipped.
    return TrainTrackerPositionsResponse.TrainPosition(
        runNumber = runNumber ?: throw Util.missingProperty("runNumber", "rn", reader),
        destination = destination ?: throw Util.missingProperty("destination","destNm", reader),
        latitude = latitude ?: throw Util.missingProperty("latitude", "lat", reader),
        longitude = longitude ?: throw Util.missingProperty("longitude", "lon", reader),
        heading = heading ?: throw Util.missingProperty("heading", "heading", reader)
    )
  }

  override
      fun toJson(writer: JsonWriter, value: TrainTrackerPositionsResponse.TrainPosition?) {
    // Null is refused rather than written as JSON null, and the message points to nullSafe() for
    // that case.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("rn")
    stringAdapter.toJson(writer, value.runNumber)
    writer.name("destNm")
    // The shared adapters are used for writing too, so destNm goes through the same String adapter as
    // rn and lon through the same Double adapter as lat.
    stringAdapter.toJson(writer, value.destination)
    writer.name("lat")
    doubleAdapter.toJson(writer, value.latitude)
    writer.name("lon")
    doubleAdapter.toJson(writer, value.longitude)
    writer.name("heading")
    headingAdapter.toJson(writer, value.heading)
    writer.endObject()
  }

  override
      /**
       * The returned text only labels this adapter and takes no part in parsing.
       */
      fun toString(): String = "GeneratedJsonAdapter(TrainTrackerPositionsResponse.TrainPosition)"
}
