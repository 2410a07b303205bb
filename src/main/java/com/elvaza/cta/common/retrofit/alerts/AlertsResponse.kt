/*
 * Models the alerts response: a CTAAlerts root with timestamp, error code, optional message and
 * optional list of alerts. Each alert carries a headline, descriptions, a severity, a URL and its
 * impacted services, with the capitalised JSON keys mapped onto Kotlin properties.
 */
package com.elvaza.cta.common.retrofit.alerts

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.time.ZonedDateTime

@JsonClass(generateAdapter = true)
data class AlertsResponse(
    @Json(name = "CTAAlerts") val root: Root
) {

    /**
     * The ZonedDateTime timestamp needs an adapter registered on the Moshi instance; a missing
     * Alert key leaves alerts null rather than failing.
     */
    @JsonClass(generateAdapter = true)
    data class Root(
        @Json(name = "TimeStamp") val timestamp: ZonedDateTime,
        @Json(name = "ErrorCode") val errorCode: Int,
        @Json(name = "ErrorMessage") val errorMessage: String?,
        @Json(name = "Alert") val alerts: List<Alert>?
    )

    @JsonClass(generateAdapter = true)
    data class Alert(
        @Json(name = "Headline") val headline: String,
        @Json(name = "ShortDescription") val shortDescription: String,
        @Json(name = "FullDescription") val description: CData,
        @Json(name = "SeverityScore") val severity: Int,
        @Json(name = "AlertURL") val url: CData,
        @Json(name = "ImpactedService") val impactedService: ImpactedService
    )

    /**
     * Unwraps values sent as an object whose text sits under the #cdata-section key, as used for
     * FullDescription and AlertURL.
     */
    @JsonClass(generateAdapter = true)
    data class CData(
        @Json(name = "#cdata-section") val data: String
    )

    /**
     * Service may be one object or an array; either way it is read as a list (see ServicesQualifier).
     */
    @JsonClass(generateAdapter = true)
    data class ImpactedService(
        @Json(name = "Service") val services: List<Service>
    )

    @JsonClass(generateAdapter = true)
    data class Service(
        @Json(name = "ServiceType") val type: String,
        @Json(name = "ServiceName") val name: String,
        @Json(name = "ServiceId") val id: String
    )
}
