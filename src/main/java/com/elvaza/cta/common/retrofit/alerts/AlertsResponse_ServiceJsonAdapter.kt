/*
 * Converts one service entry, an object with the string keys ServiceType, ServiceName and
 * ServiceId, to and from Service. All three keys are required and may not be null. A single String
 * adapter reads and writes each of them, and unknown keys are skipped.
 */
package com.elvaza.cta.common.retrofit.alerts

import com.elvaza.cta.common.retrofit.alerts.AlertsResponse.Service
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AlertsResponse_ServiceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Service>() {
  /**
   * The when in fromJson depends on this order: ServiceType is 0, ServiceName 1, ServiceId 2.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ServiceType", "ServiceName",
      "ServiceId")

  /**
   * The label says type, but this adapter serves all three keys.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * For example, an object with ServiceType and ServiceName but no ServiceId is read to its end,
   * then missingProperty is thrown naming id and ServiceId.
   */
  override fun fromJson(reader: JsonReader): Service? {
    reader.beginObject()
    var type: String? = null
    var name: String? = null
    var id: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "ServiceType",
              reader)
        }
        1 -> {
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "ServiceName",
              reader)
        }
        2 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "ServiceId",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Service(
        type = type ?: throw Util.missingProperty("type", "ServiceType", reader),
        name = name ?: throw Util.missingProperty("name", "ServiceName", reader),
        id = id ?: throw Util.missingProperty("id", "ServiceId", reader)
    )
  }

  /**
   * Keys are always written in the order ServiceType, ServiceName, ServiceId, whatever order they
   * were read in.
   */
  override fun toJson(writer: JsonWriter, value: Service?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ServiceType")
    stringAdapter.toJson(writer, value.type)
    writer.name("ServiceName")
    stringAdapter.toJson(writer, value.name)
    writer.name("ServiceId")
    stringAdapter.toJson(writer, value.id)
    writer.endObject()
  }

  override fun toString(): String {
    // 44 is the exact result length: 20, plus 2 parentheses, plus 22 for AlertsResponse.Service.
    return buildString(44) {
      append("GeneratedJsonAdapter").append('(').append("AlertsResponse.Service").append(')')
    }
  }
}
