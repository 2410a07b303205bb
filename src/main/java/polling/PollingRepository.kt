/*
 * Runs one repeating request on a coroutine and publishes its answers through three flows: the
 * latest list as a state flow, every list as a replaying shared flow, and a TrackerState for the
 * poll's progress. Each call to poll cancels any earlier loop, so an instance runs at most one
 * loop. stopUpdates cancels the loop and leaves the last results in place. The instance's own
 * scope uses a SupervisorJob on the IO dispatcher, so one failed child does not cancel the scope.
 */
package polling

import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import tracking.TrackerState

/**
 * Asks one request again and again and keeps its answers. Each injection is a poller of its own.
 */
class PollingRepository @Inject constructor() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val results = MutableStateFlow<List<Update>>(emptyList())
    /**
     * replay = 1 hands the latest list to a collector that arrives later. The extra buffer slot
     * lets emit return without waiting on a slow collector while the slot is free.
     */
    private val updates = MutableSharedFlow<List<Update>>(replay = 1, extraBufferCapacity = 1)
    private val state = MutableStateFlow<TrackerState>(TrackerState.Initial)
    private var job: Job? = null

    /**
     * Asks [request] after [delay] seconds and then every [interval] seconds, until stopped. A
     * list of [Update]s it returns becomes the latest result; an exception (a connection failure
     * or the service's own error) the error state, with the last result kept.
     */
    fun poll(
        interval: Long = INTERVAL,
        delay: Long = 0L,
        scope: CoroutineScope = this.scope,
        request: suspend () -> Any?,
    ) {
        // Cancelling first keeps two loops from writing the same flows.
        job?.cancel()
        state.value = TrackerState.Loading
        job = scope.launch {
            // Both arguments are in seconds. With delay = 5 the first request waits 5000 ms; with
            // interval = 30 the loop waits 30000 ms after each answer or error.
            delay(delay * 1000)
            while (true) {
                try {
                    // A result that is null or not a List becomes an empty list, and elements that
                    // are not Updates are dropped. So a request returning a single object counts
                    // as an empty answer, not an error.
                    val answer = (request() as? List<*>).orEmpty().filterIsInstance<Update>()
                    results.value = answer
                    updates.emit(answer)
                    state.value = TrackerState.Tracking(answer)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    state.value = TrackerState.Error(e.message ?: e.toString())
                }
                delay(interval * 1000)
            }
        }
    }

    /**
     * Every answer as it arrives, the latest one replayed to a new collector.
     */
    fun updates(): SharedFlow<List<Update>> = updates.asSharedFlow()

    /**
     * The latest answer; empty until the first one.
     */
    fun results(): StateFlow<List<Update>> = results.asStateFlow()

    fun state(): StateFlow<TrackerState> = state.asStateFlow()

    /**
     * Stops asking; the results stay.
     */
    fun stopUpdates() {
        job?.cancel()
        job = null
        state.value = TrackerState.Stopped
    }

    fun stop() = stopUpdates()

    companion object {
        /** Seconds between two requests unless the caller says otherwise. */
        const val INTERVAL = 30L
    }
}
