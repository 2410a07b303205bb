/*
 * Reads and writes one Eta record as a flat JSON object of thirteen keys: eleven are decoded as
 * strings and two as ZonedDateTime. Reading stores each value in a nullable local as its key
 * appears, in any order, then builds the Eta once the object closes. Writing emits all keys in one
 * fixed order. Every key is required, and none may be null.
 */
package com.elvaza.cta.common.retrofit.train

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.time.ZonedDateTime

internal class TrainTrackerFollowResponse_EtaJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TrainTrackerFollowResponse.Eta>() {
  /**
   * The position of each name here is the index that selectName returns, so this list must stay in
   * step with the numbered branches in fromJson; for example "rn" is index 3 and lands in
   * runNumber.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("staId", "stpId", "staNm", "rn",
      "rt", "destNm", "trDr", "prdt", "arrT", "isApp", "isSch", "isFlt", "isDly")

  /**
   * One string adapter serves all eleven string fields, including the four flag fields, which are
   * kept as text.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "stationId")

  /**
   * Both time fields share this adapter, so the Moshi instance must be able to supply a
   * ZonedDateTime adapter when this class is built.
   */
  private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
      moshi.adapter<ZonedDateTime>(ZonedDateTime::class.java, emptySet(), "currentTime")

  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("TrainTrackerFollowResponse.Eta").append(')') }

  /**
   * Values arrive in document order, so a field is known only once its key has been read. A key
   * repeated within the object keeps its last value.
   */
  public override fun fromJson(reader: JsonReader): TrainTrackerFollowResponse.Eta {
    var stationId: String? = null
    var stopId: String? = null
    var stationName: String? = null
    var runNumber: String? = null
    var route: String? = null
    var destination: String? = null
    var trainDirection: String? = null
    var currentTime: ZonedDateTime? = null
    var arrivalTime: ZonedDateTime? = null
    var isApproaching: String? = null
    var isScheduled: String? = null
    var isFaulty: String? = null
    var isDelayed: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName matches the next key against options and returns its index, or -1 for a key
      // that is not listed.
      when (reader.selectName(options)) {
        // An explicit JSON null throws here at once, naming the property and the key, before the
        // missing-key checks below.
        0 -> stationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stationId",
            "staId", reader)
        1 -> stopId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stopId", "stpId",
            reader)
        2 -> stationName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stationName",
            "staNm", reader)
        3 -> runNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("runNumber",
            "rn", reader)
        4 -> route = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("route", "rt",
            reader)
        5 -> destination = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("destination",
            "destNm", reader)
        // The local is named trainDirection but feeds the trDr property, and errors report it as
        // trDr.
        6 -> trainDirection = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trDr",
            "trDr", reader)
        7 -> currentTime = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("currentTime",
            "prdt", reader)
        8 -> arrivalTime = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("arrivalTime",
            "arrT", reader)
        9 -> isApproaching = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isApproaching",
            "isApp", reader)
        10 -> isScheduled = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isScheduled",
            "isSch", reader)
        11 -> isFaulty = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isFaulty",
            "isFlt", reader)
        12 -> isDelayed = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isDelayed",
            "isDly", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unknown key is dropped together with its whole value, nested objects included, so
          // extra fields in the feed do not stop parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Any local still null here means its key never appeared. For example, an object without "rn"
    // gets this far and then throws for runNumber/rn.
    return TrainTrackerFollowResponse.Eta(
        stationId = stationId ?: throw Util.missingProperty("stationId", "staId", reader),
        stopId = stopId ?: throw Util.missingProperty("stopId", "stpId", reader),
        stationName = stationName ?: throw Util.missingProperty("stationName", "staNm", reader),
        runNumber = runNumber ?: throw Util.missingProperty("runNumber", "rn", reader),
        route = route ?: throw Util.missingProperty("route", "rt", reader),
        destination = destination ?: throw Util.missingProperty("destination", "destNm", reader),
        trDr = trainDirection ?: throw Util.missingProperty("trDr", "trDr",
            reader),
        currentTime = currentTime ?: throw Util.missingProperty("currentTime", "prdt", reader),
        arrivalTime = arrivalTime ?: throw Util.missingProperty("arrivalTime", "arrT", reader),
        isApproaching = isApproaching ?: throw Util.missingProperty("isApproaching", "isApp",
            reader),
        isScheduled = isScheduled ?: throw Util.missingProperty("isScheduled", "isSch", reader),
        isFaulty = isFaulty ?: throw Util.missingProperty("isFaulty", "isFlt", reader),
        isDelayed = isDelayed ?: throw Util.missingProperty("isDelayed", "isDly", reader)
    )
  }

  /**
   * Only a non-null Eta can be written; a caller that may pass null needs the nullSafe wrapper
   * named in the message.
   */
  public override fun toJson(writer: JsonWriter, value_: TrainTrackerFollowResponse.Eta?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Keys are written in the same order as options, and every one is always written because no
    // Eta field is nullable.
    writer.beginObject()
    writer.name("staId")
    stringAdapter.toJson(writer, value_.stationId)
    writer.name("stpId")
    stringAdapter.toJson(writer, value_.stopId)
    writer.name("staNm")
    stringAdapter.toJson(writer, value_.stationName)
    writer.name("rn")
    stringAdapter.toJson(writer, value_.runNumber)
    writer.name("rt")
    stringAdapter.toJson(writer, value_.route)
    writer.name("destNm")
    stringAdapter.toJson(writer, value_.destination)
    writer.name("trDr")
    stringAdapter.toJson(writer, value_.trDr)
    writer.name("prdt")
    zonedDateTimeAdapter.toJson(writer, value_.currentTime)
    writer.name("arrT")
    zonedDateTimeAdapter.toJson(writer, value_.arrivalTime)
    writer.name("isApp")
    stringAdapter.toJson(writer, value_.isApproaching)
    writer.name("isSch")
    stringAdapter.toJson(writer, value_.isScheduled)
    writer.name("isFlt")
    stringAdapter.toJson(writer, value_.isFaulty)
    writer.name("isDly")
    stringAdapter.toJson(writer, value_.isDelayed)
    writer.endObject()
  }
}
