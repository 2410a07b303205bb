/*
 * Reads and writes the inner object that holds the "error" and "vehicle" arrays. Element parsing
 * is handed to the Error and Vehicle adapters through list adapters. Unlike the other adapters
 * here, this one never throws for an absent or null key, because both lists are nullable.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BusTrackerVehiclesResponse_RootJsonAdapter(moshi: Moshi) : JsonAdapter<BusTrackerVehiclesResponse.Root>() {
  private val options = JsonReader.Options.of("error", "vehicle")
  /**
   * Types.newParameterizedType builds the List<Error> type, so Moshi returns a collection adapter
   * that reads each element through the Error adapter.
   */
  private val errorsAdapter =
      moshi.adapter<List<BusTrackerVehiclesResponse.Error>?>(Types.newParameterizedType(List::class.java,
      BusTrackerVehiclesResponse.Error::class.java), emptySet(), "errors")
  private val vehiclesAdapter =
      moshi.adapter<List<BusTrackerVehiclesResponse.Vehicle>?>(Types.newParameterizedType(List::class.java,
      BusTrackerVehiclesResponse.Vehicle::class.java), emptySet(), "vehicles")

  override fun fromJson(reader: JsonReader): BusTrackerVehiclesResponse.Root {
    var errors: List<BusTrackerVehiclesResponse.Error>? = null
    var vehicles: List<BusTrackerVehiclesResponse.Vehicle>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // There is no null check here. A JSON null or an absent "error" key leaves errors null, so
        // callers must handle null as well as an empty list.
        0 -> errors = errorsAdapter.fromJson(reader)
        1 -> vehicles = vehiclesAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"vehicle":[...]} yields errors=null and a populated vehicles list, and
    // {"error":[{"msg":"x"}]} yields vehicles=null.
    return BusTrackerVehiclesResponse.Root(
        errors = errors,
        vehicles = vehicles
    )
  }

  override fun toJson(writer: JsonWriter, value_: BusTrackerVehiclesResponse.Root?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Both keys are always written, even when the list is null, so the output shape does not
    // follow the input.
    writer.name("error")
    errorsAdapter.toJson(writer, value_.errors)
    writer.name("vehicle")
    vehiclesAdapter.toJson(writer, value_.vehicles)
    writer.endObject()
  }

  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("BusTrackerVehiclesResponse.Root")
          .append(')')
    }
}
