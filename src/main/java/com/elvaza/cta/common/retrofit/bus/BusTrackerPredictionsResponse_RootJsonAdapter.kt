/*
 * Converts the inner object that carries the result lists. Both "error" and "prd" are optional.
 * Each is read through a List adapter built from its element type, so every element passes through
 * the Error or Prediction adapter. An absent or null key leaves the field null rather than
 * failing.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BusTrackerPredictionsResponse_RootJsonAdapter(moshi: Moshi) :
    JsonAdapter<BusTrackerPredictionsResponse.Root>() {
    private val options: JsonReader.Options = JsonReader.Options.of("error", "prd")

    /**
     * Types.newParameterizedType builds the List<Error> type at runtime so Moshi can choose its
     * collection adapter for it.
     */
    private val errorAdapter: JsonAdapter<List<BusTrackerPredictionsResponse.Error>?> =
        moshi.adapter<List<BusTrackerPredictionsResponse.Error>?>(
            Types.newParameterizedType(List::class.java, BusTrackerPredictionsResponse.Error::class.java),
            emptySet(), "error")

    private val predictionsAdapter:
            JsonAdapter<List<BusTrackerPredictionsResponse.Prediction>?> =
        moshi.adapter<List<BusTrackerPredictionsResponse.Prediction>?>(
            Types.newParameterizedType(List::class.java, BusTrackerPredictionsResponse.Prediction::class.java),
            emptySet(), "predictions")

    override fun fromJson(reader: JsonReader): BusTrackerPredictionsResponse.Root {
        var error: List<BusTrackerPredictionsResponse.Error>? = null
        var predictions: List<BusTrackerPredictionsResponse.Prediction>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Unlike the other adapters, this branch has no null check, because a null list is
                // a valid result. A single bad element still fails the whole list and with it the
                // response.
                0 -> error = errorAdapter.fromJson(reader)
                1 -> predictions = predictionsAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"prd":[...]} with no "error" key gives Root(error = null, predictions =
        // that list), and {} gives both null.
        return BusTrackerPredictionsResponse.Root(
            error = error, 
            predictions = predictions
        )
    }

    override fun toJson(writer: JsonWriter, value: BusTrackerPredictionsResponse.Root?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // A null list is written as null only when the writer is set to serialize nulls; by
        // default the name is dropped.
        writer.name("error")
        errorAdapter.toJson(writer, value.error)
        writer.name("prd")
        predictionsAdapter.toJson(writer, value.predictions)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(BusTrackerPredictionsResponse.Root)"
    }
}
