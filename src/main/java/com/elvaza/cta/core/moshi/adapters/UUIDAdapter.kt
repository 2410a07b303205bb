/*
 * Moshi adapter storing UUIDs as JSON strings; malformed text makes UUID.fromString throw
 * IllegalArgumentException.
 */
package com.elvaza.cta.core.moshi.adapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.util.UUID

class UUIDAdapter {
    @FromJson
    fun fromJson(json: String): UUID = UUID.fromString(json)

    @ToJson
    fun toJson(uuid: UUID): String = uuid.toString()
}
