/*
 * Converts one alert JSON object to and from an Alert, using the keys Headline, ShortDescription,
 * FullDescription, SeverityScore, AlertURL and ImpactedService. The constructor fetches each field
 * adapter from Moshi once. fromJson then sends each value to one of them: one String adapter for
 * both text keys, the CData adapter for both FullDescription and AlertURL, and a dedicated adapter
 * for ImpactedService. All six fields are required, so reading fails on an explicit null or a
 * missing key. Writing emits the same six keys in a fixed order.
 */
package com.elvaza.cta.common.retrofit.alerts

import com.elvaza.cta.common.retrofit.alerts.AlertsResponse.Alert
import com.elvaza.cta.common.retrofit.alerts.AlertsResponse.CData
import com.elvaza.cta.common.retrofit.alerts.AlertsResponse.ImpactedService
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AlertsResponse_AlertJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Alert>() {
  /**
   * The when branches in fromJson match on these positions (Headline is 0, ImpactedService is 5),
   * so reordering the keys without renumbering the branches would route values into the wrong
   * fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("Headline", "ShortDescription",
      "FullDescription", "SeverityScore", "AlertURL", "ImpactedService")

  /**
   * This one adapter is reused for both Headline and ShortDescription; the trailing name only
   * labels Moshi's error if no adapter is found.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "headline")

  private val cDataAdapter: JsonAdapter<CData> = moshi.adapter(CData::class.java, emptySet(),
      "description")

  private val severityAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "severity")

  private val impactedServiceAdapter: JsonAdapter<ImpactedService> =
      moshi.adapter(ImpactedService::class.java, emptySet(), "impactedService")

  /**
   * Each local starts null, so one that is still null after the loop means its key never appeared,
   * which missingProperty reports; a repeated key simply overwrites the earlier value.
   */
  override fun fromJson(reader: JsonReader): Alert? {
    reader.beginObject()
    var headline: String? = null
    var shortDescription: String? = null
    var description: CData? = null
    var severity: Int? = null
    var url: CData? = null
    var impactedService: ImpactedService? = null
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for an unknown key, which it leaves
      // unconsumed, so that branch must skip both the name and its value.
      when (reader.selectName(options)) {
        0 -> {
          headline = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("headline",
              "Headline", reader)
        }
        1 -> {
          shortDescription = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "shortDescription", "ShortDescription", reader)
        }
        2 -> {
          description = cDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("description",
              "FullDescription", reader)
        }
        3 -> {
          severity = severityAdapter.fromJson(reader) ?: throw Util.unexpectedNull("severity",
              "SeverityScore", reader)
        }
        4 -> {
          url = cDataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "AlertURL",
              reader)
        }
        5 -> {
          impactedService = impactedServiceAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "impactedService", "ImpactedService", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Alert(
        headline = headline ?: throw Util.missingProperty("headline", "Headline", reader),
        shortDescription = shortDescription ?: throw Util.missingProperty("shortDescription",
            "ShortDescription", reader),
        description = description ?: throw Util.missingProperty("description", "FullDescription",
            reader),
        severity = severity ?: throw Util.missingProperty("severity", "SeverityScore", reader),
        url = url ?: throw Util.missingProperty("url", "AlertURL", reader),
        impactedService = impactedService ?: throw Util.missingProperty("impactedService",
            "ImpactedService", reader)
    )
  }

  /**
   * A null Alert is rejected rather than written as JSON null, and every property is written since
   * none can be null.
   */
  override fun toJson(writer: JsonWriter, value: Alert?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("Headline")
    stringAdapter.toJson(writer, value.headline)
    writer.name("ShortDescription")
    stringAdapter.toJson(writer, value.shortDescription)
    writer.name("FullDescription")
    cDataAdapter.toJson(writer, value.description)
    writer.name("SeverityScore")
    severityAdapter.toJson(writer, value.severity)
    writer.name("AlertURL")
    cDataAdapter.toJson(writer, value.url)
    writer.name("ImpactedService")
    impactedServiceAdapter.toJson(writer, value.impactedService)
    writer.endObject()
  }

  override fun toString(): String {
    // The capacity 42 is the exact result length: 20 for GeneratedJsonAdapter, 2 for the
    // parentheses and 20 for AlertsResponse.Alert.
    return buildString(42) {
      append("GeneratedJsonAdapter").append('(').append("AlertsResponse.Alert").append(')')
    }
  }
}
