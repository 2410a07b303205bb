package data

import android.content.Context
import android.location.Location
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The stops the map shows, from the shared transit database.
 */
class MapRepository @Inject constructor(@ApplicationContext private val context: Context) {

    /**
     * The bus stops and train stations nearest to [location], nearest first.
     */
    suspend fun stopsNear(location: Location): List<NearbyStop> = stopsNear(context, location)
}
