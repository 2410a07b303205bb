/*
 * Runs one tracking loop at a time on a scope the caller gives. launch cancels any earlier job and
 * runs a block that calls trackBusUpdates or trackTrainUpdates; both loop over the given service
 * with the vehicle id or run number. Each answer sets the state flow, and a Tracking answer also
 * sets the position flow. The loop waits PollingRepository.INTERVAL seconds between requests and
 * ends only when stop or the scope cancels it.
 */
package tracker

import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import polling.PollingRepository
import polling.Update
import tracking.TrackerState

/**
 * Follows one vehicle: asks its service again and again and reports the states it goes through,
 * Initial, Loading, then Tracking or Error on each answer, and Stopped.
 */
class TrackerRepository @Inject constructor() {
    private val state = MutableStateFlow<TrackerState>(TrackerState.Initial)
    private val position = MutableStateFlow<Update?>(null)
    private var job: Job? = null

    fun updates(): StateFlow<TrackerState> = state.asStateFlow()

    /**
     * The vehicle's last known position (route, pattern, next stop); kept through errors.
     */
    fun status(): StateFlow<Update?> = position.asStateFlow()

    fun launch(scope: CoroutineScope, block: suspend TrackerRepository.() -> Unit) {
        job?.cancel()
        job = scope.launch { block() }
    }

    fun stop() {
        job?.cancel()
        job = null
        state.value = TrackerState.Stopped
    }

    suspend fun trackBusUpdates(vehicleId: String, service: suspend (String) -> TrackerState) =
        track(vehicleId, service)

    suspend fun trackTrainUpdates(runNumber: String, service: suspend (String) -> TrackerState) =
        track(runNumber, service)

    private suspend fun track(id: String, service: suspend (String) -> TrackerState) {
        // Loading is set once, when tracking starts, not before each later request.
        state.value = TrackerState.Loading
        while (true) {
            val next = try {
                service(id)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                TrackerState.Error(e.message ?: e.toString())
            }
            // A Tracking answer with a null position clears the last position; Error and every
            // other state leave it as it was.
            if (next is TrackerState.Tracking) position.value = next.position
            state.value = next
            delay(PollingRepository.INTERVAL * 1000)
        }
    }
}
