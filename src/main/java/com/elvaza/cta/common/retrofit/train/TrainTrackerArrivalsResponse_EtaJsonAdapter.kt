/*
 * Converts one Eta arrival entry between JSON and the Eta data class. fromJson holds each of the
 * thirteen fields in a nullable local and fills them as matching keys appear, in any order. It
 * builds Eta only after the object is closed, throwing if any field was null or never seen. toJson
 * writes all thirteen keys in a fixed order. Both directions share one String adapter and one
 * ZonedDateTime adapter, taken from the Moshi instance at construction.
 */
package com.elvaza.cta.common.retrofit.train

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime

class TrainTrackerArrivalsResponse_EtaJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrainTrackerArrivalsResponse.Eta>() {
    /**
     * selectName returns a name's position in this list, so this order must match the when
     * branches in fromJson: "staId" is 0, "prdt" is 7, "isDly" is 12, and any unlisted name gives
     * -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("staId", "stpId",
            "staNm", "rn", "rt", "destNm", "trDr", "prdt", "arrT", "isApp", "isSch", "isFlt",
            "isDly")

    /**
     * This one nullable String adapter serves all eleven string fields, not just stationId. Its
     * null results are rejected field by field in fromJson.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "stationId")

    /**
     * Moshi has no built-in adapter for java.time types, so a ZonedDateTime adapter must be
     * registered on the Moshi instance passed in.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
            moshi.adapter(ZonedDateTime::class.java, emptySet(), "currentTime")

    override fun toString(): String = "GeneratedJsonAdapter(TrainTrackerArrivalsResponse.Eta)"

    override fun fromJson(reader: JsonReader): TrainTrackerArrivalsResponse.Eta {
        // Each local starts as null, so after the loop a null means the key never appeared. A
        // duplicate key simply overwrites the earlier value.
        var stationId: String? = null
        var stopId: String? = null
        var stationName: String? = null
        var runNumber: String? = null
        var route: String? = null
        var destination: String? = null
        var trDr: String? = null
        var currentTime: ZonedDateTime? = null
        var arrivalTime: ZonedDateTime? = null
        var isApproaching: String? = null
        var isScheduled: String? = null
        var isFaulty: String? = null
        var isDelayed: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key that is present with a JSON null fails at once through unexpectedNull,
                // naming both property and key. For example, "staId": null reports stationId and
                // staId.
                0 -> stationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stationId",
                        "staId", reader)
                1 -> stopId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stopId",
                        "stpId", reader)
                2 -> stationName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("stationName",
                        "staNm", reader)
                3 -> runNumber = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("runNumber",
                        "rn", reader)
                4 -> route = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("route", "rt",
                        reader)
                5 -> destination = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("destination",
                        "destNm", reader)
                6 -> trDr = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trDr", "trDr",
                        reader)
                // Only "prdt" and "arrT" go through the ZonedDateTime adapter; every other key
                // uses the String adapter.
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
                    // skipValue consumes the whole value, including nested objects or arrays, so
                    // extra keys in an entry do not stop parsing.
                    reader.skipValue()
                }
            }
        }
        // Closing the object first leaves the reader past this entry, which a surrounding list
        // adapter relies on to read the next one.
        reader.endObject()
        // Fields are checked in declaration order, so when several keys are missing the error
        // names the first. For example, if both stpId and rt are absent, it reports stopId.
        return TrainTrackerArrivalsResponse.Eta(
                    stationId = stationId ?: throw Util.missingProperty("stationId", "staId", reader),
                    stopId = stopId ?: throw Util.missingProperty("stopId", "stpId", reader),
                    stationName = stationName ?: throw Util.missingProperty("stationName", "staNm",
                            reader),
                    runNumber = runNumber ?: throw Util.missingProperty("runNumber", "rn", reader),
                    route = route ?: throw Util.missingProperty("route", "rt", reader),
                    destination = destination ?: throw Util.missingProperty("destination", "destNm",
                            reader),
                    trDr = trDr ?: throw Util.missingProperty("trDr", "trDr", reader),
                    currentTime = currentTime ?: throw Util.missingProperty("currentTime", "prdt",
                            reader),
                    arrivalTime = arrivalTime ?: throw Util.missingProperty("arrivalTime", "arrT",
                            reader),
                    isApproaching = isApproaching ?: throw Util.missingProperty("isApproaching",
                            "isApp", reader),
                    isScheduled = isScheduled ?: throw Util.missingProperty("isScheduled", "isSch",
                            reader),
                    isFaulty = isFaulty ?: throw Util.missingProperty("isFaulty", "isFlt", reader),
                    isDelayed = isDelayed ?: throw Util.missingProperty("isDelayed", "isDly", reader)
                )
    }

    /**
     * Refuses null instead of writing JSON null; wrap the adapter with nullSafe() to allow it.
     */
    override fun toJson(writer: JsonWriter, value: TrainTrackerArrivalsResponse.Eta?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }
        // Keys are written in declaration order, using the same short names fromJson reads, so
        // this adapter can read its own output back.
        writer.beginObject()
        writer.name("staId")
        stringAdapter.toJson(writer, value.stationId)
        writer.name("stpId")
        stringAdapter.toJson(writer, value.stopId)
        writer.name("staNm")
        stringAdapter.toJson(writer, value.stationName)
        writer.name("rn")
        stringAdapter.toJson(writer, value.runNumber)
        writer.name("rt")
        stringAdapter.toJson(writer, value.route)
        writer.name("destNm")
        stringAdapter.toJson(writer, value.destination)
        writer.name("trDr")
        stringAdapter.toJson(writer, value.trDr)
        writer.name("prdt")
        zonedDateTimeAdapter.toJson(writer, value.currentTime)
        writer.name("arrT")
        zonedDateTimeAdapter.toJson(writer, value.arrivalTime)
        writer.name("isApp")
        stringAdapter.toJson(writer, value.isApproaching)
        writer.name("isSch")
        stringAdapter.toJson(writer, value.isScheduled)
        writer.name("isFlt")
        stringAdapter.toJson(writer, value.isFaulty)
        writer.name("isDly")
        stringAdapter.toJson(writer, value.isDelayed)
        writer.endObject()
    }
}
