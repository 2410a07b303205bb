/*
 * Converts the top-level alerts response object to and from Root. TimeStamp and ErrorCode are
 * required and non-null; they are read through a ZonedDateTime adapter and a primitive int
 * adapter. ErrorMessage and Alert are optional, so they are assigned without null checks and
 * passed to Root as they are. The Alert key holds an array, decoded by the List<Alert> adapter
 * Moshi supplies, with each element read as an Alert.
 */
package com.elvaza.cta.common.retrofit.alerts

import com.elvaza.cta.common.retrofit.alerts.AlertsResponse.Alert
import com.elvaza.cta.common.retrofit.alerts.AlertsResponse.Root
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime

class AlertsResponse_RootJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Root>() {
  private val options: JsonReader.Options = JsonReader.Options.of("TimeStamp", "ErrorCode",
      "ErrorMessage", "Alert")

  /**
   * Moshi has no built-in adapter for ZonedDateTime, so one must be registered or initialising
   * this field throws.
   */
  private val timestampAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "timestamp")

  private val errorCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
          emptySet(), "errorCode")

  private val errorMessageAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
          emptySet(), "errorMessage")

  private val nullableAlertsAdapter: JsonAdapter<List<Alert>?> = moshi.adapter(
      Types.newParameterizedType(List::class.java, Alert::class.java), emptySet(), "alerts")

  override fun fromJson(reader: JsonReader): Root? {
    reader.beginObject()
    var timestamp: ZonedDateTime? = null
    var errorCode: Int? = null
    var errorMessage: String? = null
    var alerts: List<Alert>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          timestamp = timestampAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
              "TimeStamp", reader)
        }
        1 -> {
          errorCode = errorCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
              "ErrorCode", reader)
        }
        2 -> {
          // Unlike the required fields, a JSON null here leaves errorMessage null instead of
          // throwing, the same as an absent key.
          errorMessage = errorMessageAdapter.fromJson(reader)
        }
        3 -> {
          // An absent or null Alert key leaves alerts null rather than an empty list, and Root
          // receives that null.
          alerts = nullableAlertsAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Root(
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "TimeStamp", reader),
        errorCode = errorCode ?: throw Util.missingProperty("errorCode", "ErrorCode", reader),
        errorMessage = errorMessage,
        alerts = alerts
    )
  }

  override fun toJson(writer: JsonWriter, value: Root?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("TimeStamp")
    timestampAdapter.toJson(writer, value.timestamp)
    writer.name("ErrorCode")
    errorCodeAdapter.toJson(writer, value.errorCode)
    writer.name("ErrorMessage")
    // With a null errorMessage or alerts, the writer's serializeNulls setting decides whether the
    // key is emitted with null or dropped.
    errorMessageAdapter.toJson(writer, value.errorMessage)
    writer.name("Alert")
    nullableAlertsAdapter.toJson(writer, value.alerts)
    writer.endObject()
  }

  override fun toString(): String {
    // 41 is the exact result length: 20, plus 2 parentheses, plus 19 for AlertsResponse.Root.
    return buildString(41) {
      append("GeneratedJsonAdapter").append('(').append("AlertsResponse.Root").append(')')
    }
  }
}
