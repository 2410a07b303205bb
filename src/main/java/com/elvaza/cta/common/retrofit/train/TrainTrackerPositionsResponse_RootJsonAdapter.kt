/*
 * Reads and writes the Root object. fromJson matches each key against four wire names, parses its
 * value with a per-property adapter fetched from Moshi in the constructor, and builds Root only
 * after the object closes. The timestamp and error code are required, while the error message and
 * routes may be absent or null, and toJson writes all four keys in a fixed order.
 */
package com.elvaza.cta.common.retrofit.train

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types.newParameterizedType
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime

class TrainTrackerPositionsResponse_RootJsonAdapter(
  moshi: Moshi
) : JsonAdapter<TrainTrackerPositionsResponse.Root>() {
  /**
   * Indices follow this order, 0 for tmst up to 3 for route, and the when branches in fromJson
   * rely on it.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "tmst",
      "errCd",
      "errNm",
      "route"
  )

  private val timestampAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter(ZonedDateTime::class.java, emptySet(), "timestamp")

  private val errorCodeAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "errorCode")

  private val errorMessageAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "errorMessage")

  /**
   * Built from a parameterized List<Route> type, so Moshi's list adapter parses each element with
   * the Route adapter.
   */
  private val routesAdapter: JsonAdapter<List<TrainTrackerPositionsResponse.Route>?> =
      moshi.adapter(newParameterizedType(List::class.java,
      TrainTrackerPositionsResponse.Route::class.java), emptySet(), "routes")

  override fun fromJson(reader: JsonReader): TrainTrackerPositionsResponse.Root {
    var timestamp: ZonedDateTime? = null
    var errorCode: Int? = null
    var errorMessage: String? = null
    var routes: List<TrainTrackerPositionsResponse.Route>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null tmst or errCd throws at once; an absent key is caught only when Root is built.
        0 -> timestamp = timestampAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "timestamp", "tmst", reader)
        1 -> errorCode = errorCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "errorCode", "errCd", reader)
        // errNm and route are taken as parsed, so an explicit null and an absent key both leave
        // null.
        2 -> errorMessage = errorMessageAdapter.fromJson(reader)
        3 -> routes = routesAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: a Root object holding only tmst and errCd gives null errorMessage and routes, while
    // dropping errCd throws a missing-property error for errorCode.
    return TrainTrackerPositionsResponse.Root(
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "tmst", reader),
        errorCode = errorCode ?: throw Util.missingProperty("errorCode", "errCd", reader),
        errorMessage = errorMessage,
        routes = routes
    )
  }

  override
      fun toJson(writer: JsonWriter, value: TrainTrackerPositionsResponse.Root?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tmst")
    timestampAdapter.toJson(writer, value.timestamp)
    writer.name("errCd")
    errorCodeAdapter.toJson(writer, value.errorCode)
    writer.name("errNm")
    errorMessageAdapter.toJson(writer, value.errorMessage)
    writer.name("route")
    routesAdapter.toJson(writer, value.routes)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(TrainTrackerPositionsResponse.Root)"
}
