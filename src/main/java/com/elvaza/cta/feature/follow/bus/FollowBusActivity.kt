/*
 * Activity that reads route, destination, stop and vehicle from its intent extras and shows
 * FollowBusScreen with them, finishing itself when the screen asks to navigate back.
 */
package com.elvaza.cta.feature.follow.bus

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

import dagger.hilt.android.AndroidEntryPoint

import data.Repository

import javax.inject.Inject

@AndroidEntryPoint(ComponentActivity::class)
class FollowBusActivity : Hilt_FollowBusActivity() {
    @Inject lateinit var repository: Repository

    /**
     * Read lazily because the intent is not available while the activity is being constructed; a
     * missing extra arrives as null.
     */
    private val routeArg by lazy { intent.getStringExtra("route") }

    private val destinationArg by lazy { intent.getStringExtra("destination") }

    private val stopArg by lazy { intent.getStringExtra("stop") }

    private val vehicleArg by lazy { intent.getStringExtra("vehicle") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            FollowBusScreen(
                stopName = stopArg,
                destination = destinationArg,
                route = routeArg,
                vehicleId = vehicleArg,
                navigateBack = { finish() }
            )
        }
    }

}
