/*
 * Converts the Root object between JSON and the Root data class. It hands the "eta" array to the
 * list adapter Moshi builds for List<Eta>, which applies the Eta adapter to each element. Only
 * "tmst" and "errCd" are required. "errNm" and "eta" may be null or absent, and then they stay
 * null.
 */
package com.elvaza.cta.common.retrofit.train

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.time.ZonedDateTime

class TrainTrackerArrivalsResponse_RootJsonAdapter(
        moshi: Moshi
) : JsonAdapter<TrainTrackerArrivalsResponse.Root>() {

    /**
     * Positions here match the when branches in fromJson: "tmst" is 0, "errCd" 1, "errNm" 2, "eta"
     * 3, and any other name gives -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("tmst", "errCd", "errNm", "eta")

    private val zonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> = moshi.adapter(ZonedDateTime::class.java,
            emptySet(), "timestamp")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType!!,
            emptySet(), "errorCode")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "errorMessage")

    /**
     * Types.newParameterizedType builds the List<Eta> type so Moshi returns a collection adapter
     * rather than one for raw List.
     */
    private val listAdapter: JsonAdapter<List<TrainTrackerArrivalsResponse.Eta>?> = moshi.adapter(
            Types.newParameterizedType(List::class.java, TrainTrackerArrivalsResponse.Eta::class.java),
            emptySet(), "etas")

    override fun fromJson(reader: JsonReader): TrainTrackerArrivalsResponse.Root {
        var timestamp: ZonedDateTime? = null
        // errorCode is held as a nullable Int so that its absence can be detected after the loop.
        var errorCode: Int? = null
        var errorMessage: String? = null
        var etas: List<TrainTrackerArrivalsResponse.Eta>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> timestamp = zonedDateTimeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                        "tmst", reader)
                1 -> errorCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("errorCode",
                        "errCd", reader)
                // There is no null check here: a JSON null or a missing "errNm" leaves
                // errorMessage null, which Root accepts.
                2 -> errorMessage = stringAdapter.fromJson(reader)
                // Any malformed entry in the array makes the whole Root parse fail, because each
                // element goes through the Eta adapter's required-field checks.
                3 -> etas = listAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Only timestamp and errorCode are validated. For example, {"tmst": ..., "errCd": 0} with
        // no "eta" yields a Root whose etas is null, not an empty list.
        return TrainTrackerArrivalsResponse.Root(
                timestamp = timestamp ?: throw Util.missingProperty("timestamp", "tmst",
                        reader),
                errorCode = errorCode ?: throw Util.missingProperty("errorCode", "errCd",
                        reader),
                errorMessage = errorMessage,
                etas = etas
        )
    }

    /**
     * Writes all four names every time. A null errorMessage or etas is passed to the nullable
     * adapters, and whether that key then appears depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value: TrainTrackerArrivalsResponse.Root?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable" +
                    " values.")
        }

        writer.beginObject()
        writer.name("tmst")
        zonedDateTimeAdapter.toJson(writer, value.timestamp)
        writer.name("errCd")
        intAdapter.toJson(writer, value.errorCode)
        writer.name("errNm")
        stringAdapter.toJson(writer, value.errorMessage)
        writer.name("eta")
        listAdapter.toJson(writer, value.etas)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(TrainTrackerArrivalsResponse.Root)"
}
