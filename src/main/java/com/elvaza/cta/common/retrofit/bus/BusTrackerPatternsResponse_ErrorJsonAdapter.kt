/*
 * Converts one error entry to and from an object with a required "msg" string. Every other key is
 * skipped, and a missing or null message aborts decoding with a Moshi exception instead of
 * producing an Error with no text.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BusTrackerPatternsResponse_ErrorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BusTrackerPatternsResponse.Error>() {
  private val options: JsonReader.Options = JsonReader.Options.of("msg")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "message")

  override fun fromJson(reader: JsonReader): BusTrackerPatternsResponse.Error {
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null here throws unexpectedNull, so message is never null once set. A later
        // duplicate "msg" replaces the earlier one.
        0 -> message = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("message",
            "msg", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"code":1} has no "msg", so this throws missingProperty and the whole
    // surrounding decode fails.
    return BusTrackerPatternsResponse.Error(
        message = message ?: throw Util.missingProperty("message", "msg", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: BusTrackerPatternsResponse.Error?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value.message)
    writer.endObject()
  }

  /**
   * 54 equals 21 + 32 + 1, the length of the built string.
   */
  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("BusTrackerPatternsResponse.Error").append(')') } }
