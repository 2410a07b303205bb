/*
 * Converts the inner response object, which may carry an "error" list, a "ptr" list, both, or
 * neither. Each list is delegated to a list adapter that Moshi builds from the element type's
 * adapter. fromJson applies no presence or null checks, so callers must tell a failed reply from
 * an empty one by inspecting which list is non-null.
 */
package com.elvaza.cta.common.retrofit.bus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BusTrackerPatternsResponse_RootJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BusTrackerPatternsResponse.Root>() {
  /**
   * Index 0 routes to errors and index 1 to patterns in the when below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("error", "ptr")

  private val errorListAdapter: JsonAdapter<List<BusTrackerPatternsResponse.Error>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      BusTrackerPatternsResponse.Error::class.java), emptySet(), "errors")

  private val patternListAdapter: JsonAdapter<List<BusTrackerPatternsResponse.Pattern>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      BusTrackerPatternsResponse.Pattern::class.java), emptySet(), "patterns")

  override fun fromJson(reader: JsonReader): BusTrackerPatternsResponse.Root {
    var errors: List<BusTrackerPatternsResponse.Error>? = null
    var patterns: List<BusTrackerPatternsResponse.Pattern>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Whatever the list adapter returns is stored unchecked. An absent key leaves the field
        // null, but a malformed element inside a list still throws from the element's adapter.
        0 -> errors = errorListAdapter.fromJson(reader)
        1 -> patterns = patternListAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, {"error":[{"msg":"x"}]} yields errors of size 1 and patterns null.
    return BusTrackerPatternsResponse.Root(
        errors = errors,
        patterns = patterns
    )
  }

  override fun toJson(writer: JsonWriter, value: BusTrackerPatternsResponse.Root?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both names are always written. A null list becomes a JSON null, which the writer may omit
    // depending on its serializeNulls setting.
    writer.beginObject()
    writer.name("error")
    errorListAdapter.toJson(writer, value.errors)
    writer.name("ptr")
    patternListAdapter.toJson(writer, value.patterns)
    writer.endObject()
  }

  /**
   * 53 equals 21 + 31 + 1, the length of the built string.
   */
  override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("BusTrackerPatternsResponse.Root").append(')') } }
