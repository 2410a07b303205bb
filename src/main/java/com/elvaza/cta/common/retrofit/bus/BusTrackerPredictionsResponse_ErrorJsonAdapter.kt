/*
 * Converts one error entry between JSON and BusTrackerPredictionsResponse.Error. The "msg" key
 * must be present and non-null, while "stpid" and "vid" are optional and share one nullable string
 * adapter. Unknown keys are skipped.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BusTrackerPredictionsResponse_ErrorJsonAdapter(moshi: Moshi) :
    JsonAdapter<BusTrackerPredictionsResponse.Error>() {
    /**
     * Each name's position in this list is the when-branch number in fromJson, so reordering these
     * names means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "stpid", "vid")

    private val messageAdapter: JsonAdapter<String> =
        moshi.adapter<String>(String::class.java, emptySet(), "message")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "stopId")

    override fun fromJson(reader: JsonReader): BusTrackerPredictionsResponse.Error {
        var message: String? = null
        var stopId: String? = null
        var vehicleId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Throws if msg is JSON null. If msg never appears, the missingProperty check
                // after the loop throws instead. A repeated key keeps its last value.
                0 -> message = messageAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("message", "msg", reader)
                // An explicit null and an absent key both leave stopId null, so neither one fails.
                1 -> stopId = nullableStringAdapter.fromJson(reader)
                2 -> vehicleId = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BusTrackerPredictionsResponse.Error(
            message = message ?: throw Util.missingProperty("message", "msg", reader),
            stopId = stopId, 
            vehicleId = vehicleId
        )
    }

    override fun toJson(writer: JsonWriter, value: BusTrackerPredictionsResponse.Error?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        messageAdapter.toJson(writer, value.message)
        // With Moshi's default writer settings, a null stopId or vehicleId drops that name from
        // the output instead of writing null.
        writer.name("stpid")
        nullableStringAdapter.toJson(writer, value.stopId)
        writer.name("vid")
        nullableStringAdapter.toJson(writer, value.vehicleId)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(BusTrackerPredictionsResponse.Error)"
    }
}
