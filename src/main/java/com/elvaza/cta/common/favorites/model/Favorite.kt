/*
 * Holds one saved favorite as a Parcelable, Moshi-serializable wrapper around a Data record of
 * route, direction, optional train direction and stop.
 */
package com.elvaza.cta.common.favorites.model

import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import kotlinx.parcelize.Parcelize
import stops.DataFieldsProvider

/**
 * Wrapper for the Favorite data.
 */
@Parcelize
@JsonClass(generateAdapter = true)
data class Favorite(
    val data: Data
) : Parcelable {

    @Parcelize
    @JsonClass(generateAdapter = true)
    data class Data(
        val route: String,
        @Json(name = "direction") val dir: String,
        @Json(name = "trainDirection") val trDr: String?,
        val stopId: String,
        val stopName: String
    ) : Parcelable {
        /**
         * The delegate's field is marked transient, and the DataFieldsProvider is built once, on
         * first read, from this Data.
         */
        @delegate:Transient
        val lazyFields by lazy { DataFieldsProvider(this) }
        /**
         * Prints the five constructor fields under their Kotlin names, dir and trDr, not the JSON
         * keys.
         */
        override fun toString(): String {
            return "Data(route=$route, dir=$dir, trDr=$trDr, stopId=$stopId, stopName=$stopName)"
        }
    }
}
