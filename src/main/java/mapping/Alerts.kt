/*
 * Turns an alerts answer into Updates, one per alert, or throws IllegalStateException when the
 * error code is nonzero.
 */
package mapping

import com.elvaza.cta.common.retrofit.alerts.AlertsResponse
import polling.Update

/**
 * The alerts of an answer, each with the ids of the services it affects (comma-joined) as its
 * route; an answer with an error code throws its message.
 */
fun mapAlerts(response: AlertsResponse): List<Update> {
    val root = response.root
    if (root.errorCode != 0) error(root.errorMessage ?: "Error ${root.errorCode}")
    // A null alert list gives an empty result; an alert affecting services "Red" and "22" gets the
    // route "Red,22".
    return root.alerts.orEmpty().map { alert ->
        Update(alert.impactedService.services.joinToString(",") { it.id }, alert)
    }
}
