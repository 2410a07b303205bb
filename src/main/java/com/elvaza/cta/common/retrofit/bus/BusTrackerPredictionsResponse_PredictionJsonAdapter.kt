/*
 * Converts one arrival prediction between its abbreviated JSON form and
 * BusTrackerPredictionsResponse.Prediction. fromJson puts each of the nine known keys into a
 * nullable local as the key appears, in any order, and skips unknown keys. It builds the object
 * only if every local was filled. Writing emits all nine keys in a fixed order, using three
 * adapters: one shared by both timestamps, one by all six strings and one for the delay flag.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime

class BusTrackerPredictionsResponse_PredictionJsonAdapter(moshi: Moshi) :
    JsonAdapter<BusTrackerPredictionsResponse.Prediction>() {
    /**
     * A name's index here equals its when-branch number in fromJson; for example, "rtdir" is 5 and
     * its value lands in direction.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tmstmp", "stpid", "stpnm",
        "vid", "rt", "rtdir", "des", "prdtm", "dly")

    /**
     * Moshi has no built-in ZonedDateTime adapter, so the Moshi passed in must have one
     * registered, or creating this adapter fails. That registered adapter alone decides which text
     * formats tmstmp and prdtm accept.
     */
    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime> =
        moshi.adapter<ZonedDateTime>(ZonedDateTime::class.java, emptySet(), "timestamp")

    /**
     * All six string fields share this adapter, so they all follow the same String conversion.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "stopId")

    /**
     * Boolean::class.java is Kotlin's primitive boolean class, so the value for "dly" must be a
     * JSON true or false.
     */
    private val isDelayedAdapter: JsonAdapter<Boolean> =
        moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "isDelayed")

    override fun fromJson(reader: JsonReader): BusTrackerPredictionsResponse.Prediction {
        // Each local stays null until its key is read, which is how the checks after the loop tell
        // a missing key from a present one.
        var timestamp: ZonedDateTime? = null
        var stopId: String? = null
        var stopName: String? = null
        var vehicleId: String? = null
        var route: String? = null
        var direction: String? = null
        var destination: String? = null
        var predictedTime: ZonedDateTime? = null
        var isDelayed: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here through unexpectedNull, which names both the
                // Kotlin property and the JSON key. A duplicate key simply overwrites the earlier
                // value.
                0 -> timestamp = zonedDateTimeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("timestamp", "tmstmp", reader)
                1 -> stopId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("stopId", "stpid", reader)
                2 -> stopName = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("stopName", "stpnm", reader)
                3 -> vehicleId = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("vehicleId", "vid", reader)
                4 -> route = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("route", "rt", reader)
                5 -> direction = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("direction", "rtdir", reader)
                6 -> destination = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("destination", "des", reader)
                7 -> predictedTime = zonedDateTimeAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("predictedTime", "prdtm", reader)
                8 -> isDelayed = isDelayedAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("isDelayed", "dly", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, an object with every key except "dly" reaches this point with isDelayed
        // still null, so missingProperty throws and the enclosing response fails to parse.
        return BusTrackerPredictionsResponse.Prediction(
            timestamp = timestamp ?: throw Util.missingProperty("timestamp", "tmstmp", reader),
            stopId = stopId ?: throw Util.missingProperty("stopId", "stpid", reader),
            stopName = stopName ?: throw Util.missingProperty("stopName", "stpnm", reader),
            vehicleId = vehicleId ?: throw Util.missingProperty("vehicleId", "vid", reader), 
            route = route ?: throw Util.missingProperty("route", "rt", reader), 
            direction = direction ?: throw Util.missingProperty("direction", "rtdir", reader), 
            destination = destination ?: throw Util.missingProperty("destination", "des", reader), 
            predictedTime = predictedTime ?: throw Util.missingProperty("predictedTime", "prdtm",
                reader),
            isDelayed = isDelayed ?: throw Util.missingProperty("isDelayed", "dly", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: BusTrackerPredictionsResponse.Prediction?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("tmstmp")
        zonedDateTimeAdapter.toJson(writer, value.timestamp)
        writer.name("stpid")
        stringAdapter.toJson(writer, value.stopId)
        writer.name("stpnm")
        stringAdapter.toJson(writer, value.stopName)
        writer.name("vid")
        stringAdapter.toJson(writer, value.vehicleId)
        writer.name("rt")
        stringAdapter.toJson(writer, value.route)
        writer.name("rtdir")
        stringAdapter.toJson(writer, value.direction)
        writer.name("des")
        stringAdapter.toJson(writer, value.destination)
        writer.name("prdtm")
        zonedDateTimeAdapter.toJson(writer, value.predictedTime)
        writer.name("dly")
        isDelayedAdapter.toJson(writer, value.isDelayed)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(BusTrackerPredictionsResponse.Prediction)"
    }
}
