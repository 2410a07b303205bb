/*
 * Reads and writes the response's Root object, mapping four keys to a timestamp, an integer error
 * code, an optional error message and an optional list of Eta records. timestamp and errorCode
 * must be present and non-null, while errNm and eta may be absent or null.
 */
package com.elvaza.cta.common.retrofit.train

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.time.ZonedDateTime

internal class TrainTrackerFollowResponse_RootJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TrainTrackerFollowResponse.Root>() {
  /**
   * The index order here matches the numbered branches in fromJson: 0 tmst, 1 errCd, 2 errNm, 3
   * eta.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tmst", "errCd", "errNm", "eta")

  private val timestampAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter<ZonedDateTime>(ZonedDateTime::class.java, emptySet(), "timestamp")

  private val errorCodeAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.javaPrimitiveType,
      emptySet(), "errorCode")

  private val errorMessageAdapter: JsonAdapter<String> =
      moshi.adapter<String>(String::class.java, emptySet(), "errorMessage")

  /**
   * Built from a parameterized List type, so each element passes through the Eta adapter. An empty
   * "eta" array gives an empty list, not null.
   */
  private val etasAdapter: JsonAdapter<List<TrainTrackerFollowResponse.Eta>?> =
      moshi.adapter<List<TrainTrackerFollowResponse.Eta>?>(Types.newParameterizedType(List::class.java,
      TrainTrackerFollowResponse.Eta::class.java), emptySet(), "etas")

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("TrainTrackerFollowResponse.Root").append(')') }

  public override fun fromJson(reader: JsonReader): TrainTrackerFollowResponse.Root {
    var timestamp: ZonedDateTime? = null
    var errorCode: Int? = null
    var errorMessage: String? = null
    var etas: List<TrainTrackerFollowResponse.Eta>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> timestamp = timestampAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
            "tmst", reader)
        1 -> errorCode = errorCodeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
            "errCd", reader)
        // These two keys have no null check, so an explicit null and an absent key both leave the
        // field null.
        2 -> errorMessage = errorMessageAdapter.fromJson(reader)
        3 -> etas = etasAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Only timestamp and errorCode can fail here. For example, an object holding just "tmst"
    // throws for errorCode/errCd.
    return TrainTrackerFollowResponse.Root(
        timestamp = timestamp ?: throw Util.missingProperty("timestamp", "tmst", reader),
        errorCode = errorCode ?: throw Util.missingProperty("errorCode", "errCd", reader),
        errorMessage = errorMessage,
        etas = etas
    )
  }

  /**
   * A null errorMessage or etas is passed to its adapter rather than skipped, so how it appears in
   * the output depends on that adapter and on the writer's settings.
   */
  public override fun toJson(writer: JsonWriter, value_: TrainTrackerFollowResponse.Root?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tmst")
    timestampAdapter.toJson(writer, value_.timestamp)
    writer.name("errCd")
    errorCodeAdapter.toJson(writer, value_.errorCode)
    writer.name("errNm")
    errorMessageAdapter.toJson(writer, value_.errorMessage)
    writer.name("eta")
    etasAdapter.toJson(writer, value_.etas)
    writer.endObject()
  }
}
