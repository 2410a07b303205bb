/*
 * Reads and writes a Favorite as a JSON object whose one key, "data", holds the Data object. The
 * value under that key goes to and from the Data adapter that the shared Moshi instance supplies.
 * Unknown keys are skipped, and a null or missing "data" fails the read.
 */
package com.elvaza.cta.common.favorites.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FavoriteJsonAdapter(moshi: Moshi) : JsonAdapter<Favorite>() {
  /**
   * selectName gives 0 for "data" and -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val dataAdapter: JsonAdapter<Favorite.Data> = moshi.adapter(Favorite.Data::class.java,
      emptySet(), "data")

  override fun fromJson(reader: JsonReader): Favorite {
    var data: Favorite.Data? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data", "data", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A repeated "data" key overwrites the earlier value; an absent one throws only here, after
    // the object is closed.
    return Favorite(data = data ?: throw Util.missingProperty("data", "data", reader))
  }

  override fun toJson(writer: JsonWriter, value: Favorite?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Favorite)"
}
