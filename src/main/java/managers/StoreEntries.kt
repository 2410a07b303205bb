/*
 * Converts between Favorite and the string maps the XML stores hold. One direction goes through
 * Stop.get; the other reads the keys rt, dir, trDr, stpid and stpnm.
 */
package managers

import com.elvaza.cta.common.favorites.model.Favorite
import com.elvaza.cta.common.favorites.model.Group
import com.elvaza.cta.model.Stop

/**
 * The program's store entry for a favorite (rt, dir, trDr, stpid, stpnm), made as the program
 * makes it: trDr only for a train line.
 */
fun Favorite.toEntry(): HashMap<String, String> = data.run { Stop.get(route, dir, trDr, stopId, stopName) }

/**
 * The favorite of a store entry; null when the entry lacks its route, stop id or name.
 */
fun Map<String, String>.toFavorite(): Favorite? {
    return Favorite(
        Favorite.Data(
            get("rt") ?: return null,
            get("dir").orEmpty(),
            get("trDr"),
            get("stpid") ?: return null,
            get("stpnm") ?: return null,
        )
    )
}

operator fun Group.contains(favorite: Favorite) = favorite in favorites
