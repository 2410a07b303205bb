package com.elvaza.cta.core.moshi.adapters

import com.squareup.moshi.JsonQualifier

/**
 * Marks a field which can be either a single element, or an array of that element type.
 */
@JsonQualifier
@Target(AnnotationTarget.FIELD)
annotation class SingleToArray
