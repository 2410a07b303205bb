/*
 * Checks data rules on coroutine virtual time under Robolectric. Polling calls its fetch at once
 * and again each interval until stopped, and keeps the last answer. A tracked vehicle passes
 * through Initial, Loading, Tracking, Error and Stopped while its last position stays. Favourites
 * round-trip through the store's key maps.
 */
package data

import com.elvaza.cta.common.favorites.model.Favorite
import com.elvaza.cta.model.XmlFavorites
import com.elvaza.cta.model.XmlRecents
import java.io.IOException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import managers.FavoritesManager
import managers.RecentStopsManager
import managers.toEntry
import managers.toFavorite
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import polling.PollingRepository
import polling.Update
import tracker.TrackerRepository
import tracking.TrackerState

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class DataRulesTest {

    @Test
    fun pollingAsksEveryIntervalUntilStoppedAndKeepsTheLastAnswer() = runTest {
        val poller = PollingRepository()
        var asked = 0
        // backgroundScope is cancelled when runTest ends, so the endless polling loop cannot keep
        // the test from finishing.
        poller.poll(scope = backgroundScope) { listOf(Update("22", "answer ${++asked}")) }
        runCurrent()
        // runCurrent made call one at time zero. One interval plus 1 ms makes call two, because
        // advanceTimeBy runs only tasks due strictly before its end.
        advanceTimeBy(PollingRepository.INTERVAL * 1000 + 1)
        assertEquals(2, asked)
        assertEquals(TrackerState.Tracking(listOf(Update("22", "answer 2"))), poller.state().value)

        poller.stopUpdates()
        // Five more intervals pass without a call, yet results still hold answer 2 after the state
        // turns Stopped.
        advanceTimeBy(PollingRepository.INTERVAL * 1000 * 5)
        assertEquals(2, asked)
        assertEquals(TrackerState.Stopped, poller.state().value)
        assertEquals("answer 2", poller.results().value.single().item)
    }

    @Test
    fun aTrackedVehicleGoesFromLoadingToTrackingToErrorToStopped() = runTest {
        val tracker = TrackerRepository()
        val position = Update("22", "bus 1570", stop = "Clark & Lake")
        var calls = 0
        val service: suspend (String) -> TrackerState = { vehicleId ->
            delay(1000)
            if (++calls > 1) throw IOException("Failed to connect")
            TrackerState.Tracking(emptyList(), position.copy(item = "bus $vehicleId"))
        }
        assertEquals(TrackerState.Initial, tracker.updates().value)

        tracker.launch(backgroundScope) { trackBusUpdates("1570", service) }
        runCurrent()
        assertEquals(TrackerState.Loading, tracker.updates().value)
        // The first call ends at 1000 ms, and vehicle 1570 gives item bus 1570, equal to position.
        advanceTimeBy(1001)
        assertEquals(TrackerState.Tracking(emptyList(), position), tracker.updates().value)
        // The clock now stands at INTERVAL*1000+2001 ms, past the end of call two even if the
        // interval counts from 1000 ms. Its IOException becomes Error with the exception's
        // message, while status keeps the last position.
        advanceTimeBy(PollingRepository.INTERVAL * 1000 + 1000)
        assertEquals(TrackerState.Error("Failed to connect"), tracker.updates().value)
        assertEquals(position, tracker.status().value)

        tracker.stop()
        assertEquals(TrackerState.Stopped, tracker.updates().value)
    }

    @Test
    fun favoritesAreTheProgramsStoreEntries() {
        val context = RuntimeEnvironment.getApplication()
        val train = Favorite(Favorite.Data("Red", "North Bound", "1", "40900", "Howard"))
        val bus = Favorite(Favorite.Data("22", "North Bound", null, "1901", "Clark & Lake"))
        assertEquals(
            mapOf("rt" to "Red", "dir" to "North Bound", "trDr" to "1", "stpid" to "40900", "stpnm" to "Howard"),
            train.toEntry(),
        )
        // A null third field leaves the trDr key out of the map instead of storing null.
        assertFalse(bus.toEntry().containsKey("trDr"))

        XmlFavorites().apply { add(train.toEntry()) }.write(context)
        assertEquals(listOf(train), FavoritesManager(context).favorites.value)
        RecentStopsManager(context).add(bus)
        assertEquals(bus, XmlRecents().read(context).get(0).toFavorite())
    }
}
