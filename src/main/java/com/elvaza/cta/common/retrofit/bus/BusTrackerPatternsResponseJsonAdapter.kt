/*
 * Reads and writes the outer wrapper object, whose single required key "bustime-response" is
 * handed to the Root adapter. Decoding walks the object's keys, delegates the matching one, skips
 * the rest, and builds the result only after the closing brace.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BusTrackerPatternsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BusTrackerPatternsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("bustime-response")

  private val rootAdapter: JsonAdapter<BusTrackerPatternsResponse.Root> =
      moshi.adapter(BusTrackerPatternsResponse.Root::class.java, emptySet(), "root")

  override fun fromJson(reader: JsonReader): BusTrackerPatternsResponse {
    var root: BusTrackerPatternsResponse.Root? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, or -1 if there is no match. A repeated
      // "bustime-response" key overwrites the earlier root.
      when (reader.selectName(options)) {
        0 -> root = rootAdapter.fromJson(reader) ?: throw Util.unexpectedNull("root",
            "bustime-response", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If the key never appeared, root is still null and decoding fails with missingProperty. An
    // explicit JSON null fails earlier, with unexpectedNull.
    return BusTrackerPatternsResponse(
        root = root ?: throw Util.missingProperty("root", "bustime-response", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: BusTrackerPatternsResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("bustime-response")
    rootAdapter.toJson(writer, value.root)
    writer.endObject()
  }

  /**
   * The capacity 48 is the exact result length: 21 for "GeneratedJsonAdapter(", 26 for the type
   * name, and 1 for ")".
   */
  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("BusTrackerPatternsResponse").append(')') } }
