/*
 * Reads and writes Group as a JSON object with keys id, name and favorites, handing each value to
 * an adapter taken from the Moshi instance. fromJson accepts the keys in any order and skips
 * unknown ones before building the Group. toJson writes all three keys in fixed order. An absent
 * id gets a new random UUID, while an absent name or favorites throws.
 */
package com.elvaza.cta.common.favorites.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.UUID

class GroupJsonAdapter(moshi: Moshi) : JsonAdapter<Group>() {
  /**
   * Indices 0, 1 and 2 of these names select the when branches in fromJson, so reordering them
   * changes which field a value lands in.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "favorites")

  private val uUIDAdapter: JsonAdapter<UUID> = moshi.adapter(UUID::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val listOfFavoriteAdapter: JsonAdapter<List<Favorite>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Favorite::class.java), emptySet(),
      "favorites")

  override fun fromJson(reader: JsonReader): Group {
    reader.beginObject()
    var id: UUID? = null
    var name: String? = null
    var favorites: List<Favorite>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a known key throws at once, even for id, which may otherwise
        // be absent.
        0 -> id = uUIDAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        2 -> favorites = listOfFavoriteAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("favorites", "favorites", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"name":"Home","favorites":[]} yields a Group with a freshly generated id, so
    // reading the same JSON twice gives two different ids.
    return Group(
        id = id ?: UUID.randomUUID(),
        name = name ?: throw Util.missingProperty("name", "name", reader),
        favorites = favorites ?: throw Util.missingProperty("favorites", "favorites", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: Group?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    uUIDAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("favorites")
    listOfFavoriteAdapter.toJson(writer, value.favorites)
    writer.endObject()
  }

  override fun toString(): String = "GeneratedJsonAdapter(Group)"
}
