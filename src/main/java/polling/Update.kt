package polling

/**
 * One item of an answer from the transit services: the feed's own object ([item]: a prediction,
 * arrival, vehicle, train position or alert) with the route it belongs to, the pattern it runs
 * on (a bus's `BusTrackerPatternsResponse.Pattern`) and the stop it is about.
 */
data class Update(
    val route: String,
    val item: Any,
    val pattern: Any? = null,
    val stop: String? = null,
)
