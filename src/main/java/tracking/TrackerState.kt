package tracking

import polling.Update

/**
 * Where a poller or a tracked vehicle stands.
 */
sealed interface TrackerState {
    /** Nothing asked yet. */
    data object Initial : TrackerState

    /** The first answer is on its way. */
    data object Loading : TrackerState

    /**
     * The latest answer: its [items] (for a tracked vehicle its coming stops) and, when a vehicle
     * is tracked, its [position].
     */
    data class Tracking(val items: List<Update>, val position: Update? = null) : TrackerState

    /** The service's own error text, or why the request failed. */
    data class Error(val message: String) : TrackerState

    /** Stopped by the screen. */
    data object Stopped : TrackerState
}
