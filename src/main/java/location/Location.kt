package location

import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The device's last known location, or null when there is none.
 */
suspend fun FusedLocationProviderClient.awaitLastLocation(): Location? =
    withContext(Dispatchers.IO) { lastLocation }
