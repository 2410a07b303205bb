/*
 * Reads and writes AlertsResponse as a JSON object whose only recognised key is CTAAlerts. The
 * value of that key goes to the Root adapter obtained from Moshi, and any other key is skipped.
 */
package com.elvaza.cta.common.retrofit.alerts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AlertsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<AlertsResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("CTAAlerts")
    private val rootAdapter: JsonAdapter<AlertsResponse.Root> =
        moshi.adapter(AlertsResponse.Root::class.java, emptySet(), "root")

    override fun fromJson(reader: JsonReader): AlertsResponse {
        reader.beginObject()
        var root: AlertsResponse.Root? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null under CTAAlerts throws here; a key that never appears is reported
                // after the loop instead.
                0 -> root = rootAdapter.fromJson(reader) ?: throw Util.unexpectedNull("root", "CTAAlerts", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Errors report the Kotlin name root together with the JSON name CTAAlerts.
        return AlertsResponse(root = root ?: throw Util.missingProperty("root", "CTAAlerts", reader))
    }

    /**
     * A null response cannot be written directly; callers must wrap this adapter with nullSafe()
     * to emit JSON null.
     */
    override fun toJson(writer: JsonWriter, value: AlertsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("CTAAlerts")
        rootAdapter.toJson(writer, value.root)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AlertsResponse)"
}
