/*
 * A named, Parcelable, JSON-serializable list of favorites whose id defaults to a new random UUID.
 */
package com.elvaza.cta.common.favorites.model

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import java.util.UUID

@JsonClass(generateAdapter = true)
@Parcelize
data class Group(
    val id: UUID = UUID.randomUUID(),
    val name: String,
    val favorites: List<Favorite>
) : Parcelable
