/*
 * Converts one error object, such as {"msg":"No data found","extra":1}, to Error(message="No data
 * found"). The unknown "extra" key is skipped, and any shape without a non-null "msg" fails.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BusTrackerVehiclesResponse_ErrorJsonAdapter(moshi: Moshi) : JsonAdapter<BusTrackerVehiclesResponse.Error>() {
  private val options = JsonReader.Options.of("msg")
  /**
   * One String adapter is obtained once and reused for every message read and written.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "message")

  override fun fromJson(reader: JsonReader): BusTrackerVehiclesResponse.Error {
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit "msg": null throws at once and names both the property and the JSON key. A
        // repeated "msg" overwrites the earlier value.
        0 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message", "msg", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // This runs only after the whole object has been read, so an absent "msg" is reported here
    // rather than inside the loop.
    return BusTrackerVehiclesResponse.Error(
        message = message ?: throw Util.missingProperty("message", "msg", reader)
    )
  }

  /**
   * Output always has the single "msg" key. A null Error throws unless the caller wraps the
   * adapter in nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: BusTrackerVehiclesResponse.Error?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("BusTrackerVehiclesResponse.Error")
          .append(')')
    }
}
