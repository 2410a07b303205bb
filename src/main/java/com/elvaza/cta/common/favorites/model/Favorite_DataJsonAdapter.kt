/*
 * Maps Favorite.Data to and from a flat JSON object of five string keys, matched by their index in
 * the options list. Four of the keys are required, and "trainDirection" may be null or absent.
 * fromJson gathers each key into a local and skips unknown ones, then checks the required ones
 * once the object is closed. toJson writes all five keys in a fixed order.
 */
package com.elvaza.cta.common.favorites.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class Favorite_DataJsonAdapter(moshi: Moshi) : JsonAdapter<Favorite.Data>() {
  /**
   * selectName returns the position in this list, so the order must match the branches in
   * fromJson: 0 is route and 4 is stopName.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("route", "direction",
      "trainDirection", "stopId", "stopName")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "route")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "trDr")

  override fun fromJson(reader: JsonReader): Favorite.Data {
    var route: String? = null
    var dir: String? = null
    var trDr: String? = null
    var stopId: String? = null
    var stopName: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> route = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("route", "route", reader)
        // The JSON key "direction" fills the dir property, and error messages name both.
        1 -> dir = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dir", "direction", reader)
        // An explicit null and an absent trainDirection both leave trDr null.
        2 -> trDr = nullableStringAdapter.fromJson(reader)
        3 -> stopId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stopId", "stopId",
            reader)
        4 -> stopName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stopName",
            "stopName", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object with only route, direction, stopId and stopName builds a Data whose trDr is null;
    // one lacking stopName throws here.
    return Favorite.Data(
        route = route ?: throw Util.missingProperty("route", "route", reader),
        dir = dir ?: throw Util.missingProperty("dir", "direction", reader),
        trDr = trDr,
        stopId = stopId ?: throw Util.missingProperty("stopId", "stopId", reader),
        stopName = stopName ?: throw Util.missingProperty("stopName", "stopName", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Favorite.Data?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("route")
    stringAdapter.toJson(writer, value.route)
    writer.name("direction")
    stringAdapter.toJson(writer, value.dir)
    writer.name("trainDirection")
    // A null trDr is still passed to the writer; whether the null appears in the output depends on
    // the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value.trDr)
    writer.name("stopId")
    stringAdapter.toJson(writer, value.stopId)
    writer.name("stopName")
    stringAdapter.toJson(writer, value.stopName)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Favorite.Data)"
}
