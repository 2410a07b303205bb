/*
 * Lets a qualified List field accept either a JSON array or a lone value. fromJson peeks at the
 * next token and reads an array through the plain list adapter. Anything else is read with the
 * element adapter and wrapped in a one-item list.
 */
package com.elvaza.cta.core.moshi.adapters

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types

/**
 * Reads a list that a feed gives as one element when it holds one and as an array otherwise.
 */
class SingleToArrayAdapter(
    private val listAdapter: JsonAdapter<List<Any?>>,
    private val elementAdapter: JsonAdapter<Any?>,
) : JsonAdapter<List<Any?>>() {

    override fun fromJson(reader: JsonReader): List<Any?>? =
        if (reader.peek() == JsonReader.Token.BEGIN_ARRAY) listAdapter.fromJson(reader)
        else listOf(elementAdapter.fromJson(reader))

    /**
     * Writing always produces an array, so a lone value that was read comes back out as a one-item
     * array.
     */
    override fun toJson(writer: JsonWriter, value: List<Any?>?) = listAdapter.toJson(writer, value)

    companion object {
        /**
         * Makes the adapter for the list fields marked with [qualifier].
         */
        fun factory(qualifier: Class<out Annotation>) = JsonAdapter.Factory { type, annotations, moshi ->
            if (annotations.none { it.annotationClass.java == qualifier }) return@Factory null
            val element = Types.collectionElementType(type, List::class.java)
            // moshi.adapter(type) is called without annotations, so it resolves to the ordinary
            // list adapter instead of re-entering this factory. nullSafe returns null for a JSON
            // null before fromJson peeks.
            SingleToArrayAdapter(moshi.adapter(type), moshi.adapter(element)).nullSafe()
        }
    }
}
