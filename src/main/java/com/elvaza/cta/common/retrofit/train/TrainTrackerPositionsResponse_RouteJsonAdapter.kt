/*
 * Reads and writes one route entry: "@name" supplies the required route name and "train" an
 * optional list of positions. fromJson gathers both while scanning the object and checks name at
 * the end, while toJson writes both keys in that order.
 */
package com.elvaza.cta.common.retrofit.train

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types.newParameterizedType
import com.squareup.moshi.internal.Util
import qualifier.TrainListQualifier

class TrainTrackerPositionsResponse_RouteJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TrainTrackerPositionsResponse.Route>() {
  private val options: JsonReader.Options = JsonReader.Options.of("@name", "train")

  private val nameAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * Asking with TrainListQualifier in the annotation set makes Moshi return the adapter registered
   * for that qualified list type, so the Moshi instance must have one.
   */
  private val positionsAdapter:
      JsonAdapter<List<TrainTrackerPositionsResponse.TrainPosition>?> =
      moshi.adapter(newParameterizedType(List::class.java,
      TrainTrackerPositionsResponse.TrainPosition::class.java), setOf(TrainListQualifier()),
      "positions")

  override fun fromJson(reader: JsonReader): TrainTrackerPositionsResponse.Route {
    var name: String? = null
    var positions: List<TrainTrackerPositionsResponse.TrainPosition>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = nameAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "@name",
            reader)
        // A null or absent "train" leaves positions null, and no empty list is put in its place.
        1 -> positions = positionsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"train":[]} reads fine up to here, then throws a missing-property error for name.
    return TrainTrackerPositionsResponse.Route(
        name = name ?: throw Util.missingProperty("name", "@name", reader),
        positions = positions
    )
  }

  override
      fun toJson(writer: JsonWriter, value: TrainTrackerPositionsResponse.Route?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("@name")
    nameAdapter.toJson(writer, value.name)
    writer.name("train")
    positionsAdapter.toJson(writer, value.positions)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(TrainTrackerPositionsResponse.Route)"
}
