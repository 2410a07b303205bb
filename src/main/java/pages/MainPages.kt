/*
 * Composes the three tab pages from their view models' state flows. Each page collects its flows
 * with collectAsState, so a new value recomposes its list. Every page is a LazyColumn of text rows
 * sharing one padding. Nearby distances are divided by METRES_PER_MILE and shown in miles with two
 * decimals.
 */
package pages

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elvaza.cta.R
import com.elvaza.cta.common.favorites.model.Favorite
import com.elvaza.cta.feature.favorites.FavoritesViewModel
import com.elvaza.cta.feature.nearby.NearbyViewModel
import com.elvaza.cta.feature.routes.RoutesViewModel

/**
 * Shared by every row, header and message so all pages line up: 16 dp at the sides, 8 dp above and
 * below.
 */
private val rowPadding = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)

/**
 * The stops near the last location, nearest first, with their distance and routes, under the
 * place's address and the routes serving them; a note when there is no location.
 */
@Composable
fun NearbyPage(viewModel: NearbyViewModel = viewModel()) {
    val nearbyStops by viewModel.nearbyStops.collectAsState()
    val nearbyRoutes by viewModel.nearbyRoutes.collectAsState()
    val miles = stringResource(R.string.miles)
    LazyColumn(Modifier.fillMaxSize()) {
        // Copied to a local so the null check can smart-cast; a delegated property cannot be
        // smart-cast.
        val nearby = nearbyStops
        // Null nearby stops mean no location, so only the message row is shown. Otherwise the
        // address line appears only when a place is known, followed by the routes line and the
        // stops.
        if (nearby == null) {
            item { Text(stringResource(R.string.no_location), rowPadding) }
        } else {
            nearby.place?.let { place -> item { Text(place, rowPadding, style = MaterialTheme.typography.titleMedium) } }
            item { Text(nearbyRoutes.joinToString(", "), rowPadding) }
            items(nearby.stops) { stop ->
                Column(rowPadding) {
                    Text(stop.stop.name)
                    // A stop 804.672 m away reads "0.50" followed by the miles string and its
                    // routes joined with commas: 804.672 / 1609.344 = 0.5, formatted to two
                    // decimals.
                    Text("%.2f %s · %s".format(stop.distance / METRES_PER_MILE, miles, stop.routes.joinToString(", ")))
                }
            }
        }
    }
}

/**
 * The favorites, the groups (the selected one with its stops) and the recent stops of the
 * program's stores.
 */
@Composable
fun FavoritesPage(viewModel: FavoritesViewModel = viewModel()) {
    val favorites by viewModel.favoritesManagerFlow.collectAsState()
    val groups by viewModel.groupsFlow.collectAsState()
    val selectedGroup by viewModel.selectedGroup.collectAsState()
    val recents by viewModel.recentStopsFlow.collectAsState()
    LazyColumn(Modifier.fillMaxSize()) {
        item { Text(stringResource(R.string.favorites), rowPadding, style = MaterialTheme.typography.titleMedium) }
        // The message needs both lists empty, so a user who has only groups sees no message.
        if (favorites.isEmpty() && groups.isEmpty()) {
            item { Text(stringResource(R.string.no_favorites), rowPadding) }
        }
        items(favorites) { FavoriteRow(it) }
        for (group in groups) {
            // Compared with ==, so Group's equals decides which group is selected; only that group
            // expands, and other groups show just their name.
            val selected = group == selectedGroup
            item { Text(group.name, rowPadding, fontWeight = if (selected) FontWeight.Bold else null) }
            if (selected) items(group.favorites) { FavoriteRow(it) }
        }
        item { Text(stringResource(R.string.recents), rowPadding, style = MaterialTheme.typography.titleMedium) }
        items(recents) { FavoriteRow(it) }
    }
}

/**
 * The bus routes and train lines.
 */
@Composable
fun RoutesPage(viewModel: RoutesViewModel = viewModel()) {
    val routes by viewModel.routes.collectAsState()
    LazyColumn(Modifier.fillMaxSize()) {
        items(routes) { route ->
            Text(if (route.isTrain) route.name else "${route.id} ${route.name}", rowPadding)
        }
    }
}

@Composable
private fun FavoriteRow(favorite: Favorite) {
    Column(rowPadding) {
        Text(favorite.data.stopName)
        Text("${favorite.data.route} · ${favorite.data.dir}")
    }
}

/**
 * Metres in one mile; the divisor that turns the nearby distances into the miles shown.
 */
private const val METRES_PER_MILE = 1609.344f
