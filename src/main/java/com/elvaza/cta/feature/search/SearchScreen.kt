/*
 * Shows a search field and the stops the view model offers for it. Typing writes straight into the
 * view model's query flow. Both the query and the results are collected as state, so each change
 * redraws the field and the list.
 */
package com.elvaza.cta.feature.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.elvaza.cta.R

/**
 * The search: a text field bound to the view model's query and the stops matching it, each with
 * its route and name.
 */
@Composable
fun SearchScreen(activity: SearchActivity) {
    // Scoped to the activity, so the query and results survive recomposition and configuration
    // changes.
    val viewModel = viewModel<SearchViewModel>(activity)
    val query by viewModel.query.collectAsState()
    val results by viewModel.results.collectAsState()
    Column {
        TextField(
            value = query.orEmpty(),
            onValueChange = { viewModel.query.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(stringResource(R.string.search_hint)) },
            singleLine = true,
        )
        LazyColumn {
            items(results) { stop ->
                Text("${stop.route}  ${stop.name}", Modifier.padding(16.dp))
            }
        }
    }
}
