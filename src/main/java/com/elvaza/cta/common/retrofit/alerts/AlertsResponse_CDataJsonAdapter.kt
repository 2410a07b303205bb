/*
 * Maps an object holding a single string under the key #cdata-section to and from CData; the key
 * is required and may not be null, and any other keys in the object are skipped.
 */
package com.elvaza.cta.common.retrofit.alerts

import com.elvaza.cta.common.retrofit.alerts.AlertsResponse.CData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AlertsResponse_CDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("#cdata-section")

  private val dataAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "data")

  /**
   * data_ stays null until the key is read, so an object with only other keys ends in
   * missingProperty rather than a CData with empty text.
   */
  override fun fromJson(reader: JsonReader): CData? {
    reader.beginObject()
    var data_: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          data_ = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
              "#cdata-section", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CData(
        data = data_ ?: throw Util.missingProperty("data_", "#cdata-section", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: CData?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("#cdata-section")
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  override fun toString(): String {
    // 42 is the exact result length: 20, plus 2 parentheses, plus 20 for AlertsResponse.CData.
    return buildString(42) {
      append("GeneratedJsonAdapter").append('(').append("AlertsResponse.CData").append(')')
    }
  }
}
