/*
 * Reads and writes the outer wrapper object of an arrivals reply, which has the single key "ctatt"
 * whose value goes to the Root adapter taken from Moshi. fromJson walks the object's names and
 * keeps the last value seen for "ctatt". It skips every other key along with its value, and fails
 * if the key is absent or null. toJson writes that one key back.
 */
package com.elvaza.cta.common.retrofit.train

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TrainTrackerArrivalsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrainTrackerArrivalsResponse>() {
    /**
     * selectName below returns 0 for "ctatt" and -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ctatt")

    private val rootAdapter: JsonAdapter<TrainTrackerArrivalsResponse.Root?> =
            moshi.adapter(TrainTrackerArrivalsResponse.Root::class.java, emptySet(), "root")

    override fun toString(): String = "GeneratedJsonAdapter(TrainTrackerArrivalsResponse)"

    override fun fromJson(reader: JsonReader): TrainTrackerArrivalsResponse {
        var root: TrainTrackerArrivalsResponse.Root? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> root = rootAdapter.fromJson(reader) ?: throw Util.unexpectedNull("root",
                        "ctatt", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This check runs after endObject, so the whole object is consumed before a missing
        // "ctatt" raises an error naming both the property and the JSON key.
        return TrainTrackerArrivalsResponse(
                root = root ?: throw Util.missingProperty("root", "ctatt", reader)
                )
    }

    /**
     * Null is rejected instead of being written as JSON null. Callers needing null output must
     * wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: TrainTrackerArrivalsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }
        writer.beginObject()
        writer.name("ctatt")
        rootAdapter.toJson(writer, value.root)
        writer.endObject()
    }
}
