/*
 * Converts one pattern between JSON and the Pattern class, with four required keys: "pid",
 * "rtdir", "ln" and "pt". fromJson collects each value into a nullable local while scanning the
 * keys, then requires all four when building the object. The point list is decoded by delegating
 * each element to the adapter Moshi resolves for Point. toJson always writes the four keys in a
 * fixed order.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class BusTrackerPatternsResponse_PatternJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BusTrackerPatternsResponse.Pattern>() {
  /**
   * The when branches below depend on this order: index 0 is "pid", 1 "rtdir", 2 "ln" and 3 "pt".
   * Reordering these names without renumbering the branches sends values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("pid", "rtdir", "ln", "pt")

  /**
   * One String adapter serves both id and direction.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * The primitive double type yields an adapter that rejects JSON null, which the null check below
   * then reports.
   */
  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
      emptySet(), "length")

  private val pointListAdapter: JsonAdapter<List<BusTrackerPatternsResponse.Point>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      BusTrackerPatternsResponse.Point::class.java), emptySet(), "points")

  override fun fromJson(reader: JsonReader): BusTrackerPatternsResponse.Pattern {
    var id: String? = null
    var direction: String? = null
    var length: Double? = null
    var points: List<BusTrackerPatternsResponse.Point>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Every recognised key rejects an explicit null, and an unknown key is skipped along with
        // its value, however deeply nested that value is.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "pid", reader)
        1 -> direction = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("direction",
            "rtdir", reader)
        2 -> length = doubleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("length", "ln",
            reader)
        3 -> points = pointListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("points", "pt",
            reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in argument order, so an object missing both "pid" and "pt" reports the
    // missing id first.
    return BusTrackerPatternsResponse.Pattern(
        id = id ?: throw Util.missingProperty("id", "pid", reader),
        direction = direction ?: throw Util.missingProperty("direction", "rtdir", reader),
        length = length ?: throw Util.missingProperty("length", "ln", reader),
        points = points ?: throw Util.missingProperty("points", "pt", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: BusTrackerPatternsResponse.Pattern?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("pid")
    stringAdapter.toJson(writer, value.id)
    writer.name("rtdir")
    stringAdapter.toJson(writer, value.direction)
    writer.name("ln")
    doubleAdapter.toJson(writer, value.length)
    writer.name("pt")
    pointListAdapter.toJson(writer, value.points)
    writer.endObject()
  }

  /**
   * 56 equals 21 + 34 + 1, the length of the built string.
   */
  override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("BusTrackerPatternsResponse.Pattern").append(')') } }
