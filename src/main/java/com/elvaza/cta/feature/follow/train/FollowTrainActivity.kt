/*
 * Activity that resolves the train line from the route extra and shows TrainRouteScreen with the
 * run, stop and destination extras. The line is looked up before any content is set.
 */
package com.elvaza.cta.feature.follow.train

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

import dagger.hilt.android.AndroidEntryPoint

import data.Repository

import javax.inject.Inject

import timber.log.Timber

import routes.TrainRoutes

@AndroidEntryPoint(ComponentActivity::class)
class FollowTrainActivity : Hilt_FollowTrainActivity() {
    /**
     * Lazy so the intent is read after the activity is attached rather than during construction; a
     * missing extra is null.
     */
    private val routeArg by lazy { intent.getStringExtra("route") }

    private val destinationArg by lazy { intent.getStringExtra("destination") }

    private val stopArg by lazy { intent.getStringExtra("stop") }

    private val runArg by lazy { intent.getStringExtra("run") }

    @Inject lateinit var repository: Repository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If getLineById returns null, the id is logged and onCreate returns without calling
        // setContent, so no screen content is set.
        val route = TrainRoutes.getLineById(routeArg) ?: run {
            Timber.w("Unknown train route, $routeArg")
            return
        }

        setContent {
            TrainRouteScreen(
                route = route,
                run = runArg,
                stopName = stopArg,
                destination = destinationArg,
                navigateBack = this::finish
            )
        }
    }
}
