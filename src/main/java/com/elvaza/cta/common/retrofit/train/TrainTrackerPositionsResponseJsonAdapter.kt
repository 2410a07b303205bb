/*
 * Reads and writes the outer wrapper: fromJson scans its keys, hands the "ctatt" value to the Root
 * adapter and fails on a missing or null root, while toJson writes that single key back through
 * the same adapter.
 */
package com.elvaza.cta.common.retrofit.train

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TrainTrackerPositionsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TrainTrackerPositionsResponse>() {
  /**
   * selectName gives 0 for "ctatt" and -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ctatt")

  private val rootAdapter: JsonAdapter<TrainTrackerPositionsResponse.Root> =
      moshi.adapter(TrainTrackerPositionsResponse.Root::class.java, emptySet(), "root")

  override fun fromJson(reader: JsonReader): TrainTrackerPositionsResponse {
    var root: TrainTrackerPositionsResponse.Root? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null under "ctatt" throws here, and a repeated "ctatt" key overwrites the earlier
        // root.
        0 -> root = rootAdapter.fromJson(reader) ?: throw Util.unexpectedNull("root", "ctatt",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Checked only after the whole object is consumed, so a body such as {} fails here with a
    // missing-property error.
    return TrainTrackerPositionsResponse(
        root = root ?: throw Util.missingProperty("root", "ctatt", reader)
    )
  }

  override
      fun toJson(writer: JsonWriter, value: TrainTrackerPositionsResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ctatt")
    rootAdapter.toJson(writer, value.root)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(TrainTrackerPositionsResponse)"
}
