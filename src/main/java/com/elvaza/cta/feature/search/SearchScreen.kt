package com.elvaza.cta.feature.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
 * A field for the query and the bus stops and train stations matching it, each with its route.
 */
@Composable
fun SearchScreen(activity: SearchActivity) {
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
                Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) {
                    Text(stop.type, Modifier.padding(end = 16.dp))
                    Text(stop.name)
                }
            }
        }
    }
}
