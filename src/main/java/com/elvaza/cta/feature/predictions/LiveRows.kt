/*
 * Gives the live screens one shape: a header row, then either a state message or a list of rows,
 * each row a title, an optional late mark and a minute count. minutes truncates toward zero, so 7
 * min 59 s gives 7 and a time 90 s in the past gives -1. Each piece draws only from its arguments
 * and the theme.
 */
package com.elvaza.cta.feature.predictions

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.elvaza.cta.R
import com.elvaza.cta.common.retrofit.alerts.AlertsResponse
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.time.Duration
import java.time.ZonedDateTime
import polling.Update
import tracking.TrackerState

/**
 * The rows the Kotlin predictions, follow and positions screens share.
 */

/** Whole minutes from [now] (the feed's own time) to [time]. */
fun minutes(now: ZonedDateTime, time: ZonedDateTime) = Duration.between(now, time).toMinutes()

/**
 * A screen's title and subtitle, with a back control when [navigateBack] is given and [action]
 * at the end.
 */
@Composable
fun Header(
    title: String,
    subtitle: String?,
    navigateBack: (() -> Unit)? = null,
    action: @Composable () -> Unit = {},
) {
    // Children are centred vertically, so the back button and the action line up with the title
    // block.
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        if (navigateBack != null) {
            IconButton(onClick = navigateBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.live_back))
            }
        }
        // This column takes all free width, which pushes action to the far end; with no
        // navigateBack the title starts at the left edge.
        Column(Modifier.weight(1f).padding(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleLarge)
            if (subtitle != null) Text(subtitle)
        }
        action()
    }
}

/** The star: filled in colour for a stored stop. */
@Composable
fun FavoriteStar(isFavorite: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        // The description names what a tap will do. A stored stop gets a fixed colour; others get
        // the current content colour at 30% opacity.
        Icon(
            Icons.Filled.Star,
            stringResource(if (isFavorite) R.string.live_remove_favorite else R.string.live_add_favorite),
            tint = if (isFavorite) Color(0xFFFFC107) else LocalContentColor.current.copy(alpha = 0.3f),
        )
    }
}

/** One arrival (or a group of them): what it is, its minutes, and whether it runs late. */
@Composable
fun PredictionRow(title: String, minutes: String, delayed: Boolean) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        // The title takes the free width, so the late mark and the minutes stay at the right edge.
        Text(title, Modifier.weight(1f))
        if (delayed) Text(stringResource(R.string.live_delayed), Modifier.padding(horizontal = 8.dp))
        // minutes arrives as a string, so a grouped row can pass several values already joined.
        Text(stringResource(R.string.live_minutes, minutes))
    }
}

/** The headlines of the alerts a poller has. */
@Composable
fun AlertHeadlines(alerts: List<Update>) {
    alerts.forEach {
        // Every update must hold an AlertsResponse.Alert.
        Text((it.item as AlertsResponse.Alert).headline, Modifier.padding(horizontal = 16.dp),
            color = MaterialTheme.colorScheme.error)
    }
}

/**
 * What a poller or tracker has: loading, its error, or [items] as rows.
 */
@Composable
fun <T> StateList(state: TrackerState, items: List<T>, modifier: Modifier = Modifier, row: @Composable (T) -> Unit) {
    // Loading and Error ignore items, and any other state shows them. The caller's modifier goes
    // to whichever is drawn, so its weight applies to each.
    when (state) {
        is TrackerState.Loading -> Text(stringResource(R.string.live_loading), modifier.padding(16.dp))
        is TrackerState.Error -> Text(state.message, modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
        else -> LazyColumn(modifier) { items(items) { row(it) } }
    }
}

/** The ad shown to a user who is not pro (the plain ads stand-in). */
@Composable
fun AdBanner() {
    // The factory runs once when the view is created, so the ad is requested once rather than on
    // every recomposition.
    AndroidView({ AdView(it).apply { loadAd(AdRequest.Builder().build()) } }, Modifier.fillMaxWidth())
}
