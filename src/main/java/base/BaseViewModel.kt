/*
 * Ties flows, polling and tracking to viewModelScope. toStateFlow turns a flow into a hot
 * StateFlow, and the other helpers build on it or hand the scope to PollingRepository and
 * TrackerRepository. Eager sharing starts collecting at once and keeps going with no subscribers
 * until the scope is cancelled. combineState seeds its result from the two current values, so it
 * never holds a placeholder.
 */
package base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import polling.PollingRepository
import tracker.TrackerRepository

/**
 * The base of the Kotlin view models: state flows, polling and tracking on viewModelScope, so
 * all of it ends with the view model.
 */
open class BaseViewModel : ViewModel() {

    /**
     * Collects [flow] from now on and holds its latest value, [initial] until the first one.
     */
    fun <T> toStateFlow(flow: Flow<T>, initial: T): StateFlow<T> =
        flow.stateIn(viewModelScope, SharingStarted.Eagerly, initial)

    /**
     * Extension form of toStateFlow, so a flow chain inside a subclass can end in .state(initial).
     */
    fun <T> Flow<T>.state(initial: T): StateFlow<T> = toStateFlow(this, initial)

    /**
     * Holds [transform] of the latest values of [a] and [b], starting from their current ones.
     */
    fun <A, B, R> combineState(a: StateFlow<A>, b: StateFlow<B>, transform: (A, B) -> R): StateFlow<R> =
        toStateFlow(combine(a, b) { x, y -> transform(x, y) }, transform(a.value, b.value))

    /**
     * Asks [request] now (after [delay] seconds) and every [interval] seconds until the poller is
     * stopped or the view model cleared.
     */
    fun startPolling(
        poller: PollingRepository,
        interval: Long = PollingRepository.INTERVAL,
        delay: Long = 0L,
        request: suspend () -> Any?,
    ) = poller.poll(interval, delay, viewModelScope, request)

    /**
     * Runs [block] on the tracker until it is stopped or the view model cleared.
     */
    fun launchTracking(repository: TrackerRepository, block: suspend TrackerRepository.() -> Unit) =
        repository.launch(viewModelScope, block)
}
