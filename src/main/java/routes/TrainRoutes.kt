/*
 * Matches the code against the Trains enum names exactly, so case matters and null matches none.
 */
package routes

import com.elvaza.cta.model.Trains

object TrainRoutes {
    /**
     * The train line of route code [id] ("Red"); null for any other.
     */
    fun getLineById(id: String?): Trains? = Trains.values().firstOrNull { it.name == id }
}
