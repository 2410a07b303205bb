/*
 * Converts the outer response object to and from JSON. It reads or writes its single "ctatt" key
 * and hands the nested value to the Root adapter taken from the Moshi instance. Other keys are
 * skipped when reading, and a missing or null "ctatt" throws.
 */
package com.elvaza.cta.common.retrofit.train

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class TrainTrackerFollowResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TrainTrackerFollowResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ctatt")

  /**
   * Looked up once from Moshi when this adapter is built, so every parse reuses it.
   */
  private val rootAdapter: JsonAdapter<TrainTrackerFollowResponse.Root> =
      moshi.adapter<TrainTrackerFollowResponse.Root>(TrainTrackerFollowResponse.Root::class.java,
      emptySet(), "root")

  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("TrainTrackerFollowResponse").append(')') }

  /**
   * A repeated "ctatt" key overwrites the earlier value, since each match reassigns root.
   */
  public override fun fromJson(reader: JsonReader): TrainTrackerFollowResponse {
    var root: TrainTrackerFollowResponse.Root? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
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
    // Reached only after endObject. If "ctatt" never appeared, root is still null and this throws.
    return TrainTrackerFollowResponse(
        root = root ?: throw Util.missingProperty("root", "ctatt", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: TrainTrackerFollowResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ctatt")
    rootAdapter.toJson(writer, value_.root)
    writer.endObject()
  }
}
