package com.elvaza.cta.common.retrofit.alerts

import com.squareup.moshi.JsonQualifier

/**
 * Marks the impacted services list of an alert.
 */
@JsonQualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ServicesQualifier
