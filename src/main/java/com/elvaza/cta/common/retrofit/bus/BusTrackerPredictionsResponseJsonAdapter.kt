/*
 * Reads and writes the outer wrapper object and hands everything inside the "bustime-response"
 * value to the Root adapter taken from the Moshi instance. Reading walks the object's keys once,
 * keeps only that one key and discards the rest, then fails unless it produced a non-null Root.
 * Writing emits just that one key.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BusTrackerPredictionsResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<BusTrackerPredictionsResponse>() {
    /**
     * selectName returns 0 for "bustime-response" and -1 for any other key, which selects the skip
     * branch below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("bustime-response")

    private val rootAdapter: JsonAdapter<BusTrackerPredictionsResponse.Root> =
        moshi.adapter<BusTrackerPredictionsResponse.Root>(BusTrackerPredictionsResponse.Root::class.java,
            emptySet(), "root")

    override fun fromJson(reader: JsonReader): BusTrackerPredictionsResponse {
        var root: BusTrackerPredictionsResponse.Root? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier Root. An explicit null is rejected here,
                // while a key that never appears is caught by missingProperty after the loop.
                0 -> root = rootAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("root", "bustime-response", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the whole value, even a nested object or array, leaves the reader
                    // at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return BusTrackerPredictionsResponse(
            root = root ?: throw Util.missingProperty("root",
                "bustime-response", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: BusTrackerPredictionsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("bustime-response")
        rootAdapter.toJson(writer, value.root)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(BusTrackerPredictionsResponse)"
    }
}
