/*
 * Reads and writes the outer wrapper object and passes the one "bustime-response" value to the
 * Root adapter that Moshi resolves at construction.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BusTrackerVehiclesResponseJsonAdapter(moshi: Moshi) : JsonAdapter<BusTrackerVehiclesResponse>() {
  /**
   * Options pre-encodes the accepted names, so selectName returns the index of the matching name
   * (only 0 here) or -1 for any other name.
   */
  private val options = JsonReader.Options.of("bustime-response")
  private val rootAdapter: JsonAdapter<BusTrackerVehiclesResponse.Root> = moshi.adapter(BusTrackerVehiclesResponse.Root::class.java, emptySet(), "root")

  override fun fromJson(reader: JsonReader): BusTrackerVehiclesResponse {
    var root: BusTrackerVehiclesResponse.Root? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null under the key throws instead of storing null. If the key repeats, the last
        // value read wins.
        0 -> root = rootAdapter.fromJson(reader) ?: throw Util.unexpectedNull("root", "bustime-response", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The presence check runs after endObject, so the object is fully consumed before a missing
    // "bustime-response" key throws.
    return BusTrackerVehiclesResponse(root = root ?: throw Util.missingProperty("root", "bustime-response", reader))
  }

  override fun toJson(writer: JsonWriter, value_: BusTrackerVehiclesResponse?) {
    if (value_ == null) {
      // This adapter rejects a null value instead of writing JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bustime-response")
    rootAdapter.toJson(writer, value_.root)
    writer.endObject()
  }

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("BusTrackerVehiclesResponse").append(')')
    }
}
