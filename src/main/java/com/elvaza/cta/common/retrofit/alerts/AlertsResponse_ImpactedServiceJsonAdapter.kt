/*
 * Reads and writes an ImpactedService as an object whose single required key, Service, holds the
 * list of services. The list is not handled element by element here. Both fromJson and toJson hand
 * it whole to the adapter Moshi returns for List<Service> with ServicesQualifier, so that adapter
 * decides the JSON shape of the services. Other keys are skipped, and a null or missing Service
 * fails reading.
 */
package com.elvaza.cta.common.retrofit.alerts

import com.elvaza.cta.common.retrofit.alerts.AlertsResponse.ImpactedService
import com.elvaza.cta.common.retrofit.alerts.AlertsResponse.Service
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AlertsResponse_ImpactedServiceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ImpactedService>() {
  private val options: JsonReader.Options = JsonReader.Options.of("Service")

  // The services list is looked up with its qualifier annotation.
  private val servicesAdapter: JsonAdapter<List<Service>> = moshi.adapter(Types.newParameterizedType(
      List::class.java, Service::class.java), setOf(ServicesQualifier()), "services")

  override fun fromJson(reader: JsonReader): ImpactedService? {
    reader.beginObject()
    var services: List<Service>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If the qualified adapter yields null, reading stops with unexpectedNull, so an
        // ImpactedService never holds a null list.
        0 -> {
          services = servicesAdapter.fromJson(reader) ?: throw Util.unexpectedNull("services",
              "Service", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ImpactedService(
        services = services ?: throw Util.missingProperty("services", "Service", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ImpactedService?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Service")
    // Writing uses the same qualified adapter, so the list goes out under "Service" as an array.
    servicesAdapter.toJson(writer, value.services)
    writer.endObject()
  }

  override fun toString(): String {
    // 52 is the exact result length: 20, plus 2 parentheses, plus 30 for
    // AlertsResponse.ImpactedService.
    return buildString(52) {
      append("GeneratedJsonAdapter").append('(').append("AlertsResponse.ImpactedService").append(')')
    }
  }
}
