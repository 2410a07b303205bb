/*
 * Shows bus arrival predictions for the stop and direction passed in the launching intent, wiring
 * the view model's predictions, pro status and grouping setting into the Compose Content and
 * routing the toggle and favorite callbacks to view model methods.
 */
package com.elvaza.cta.feature.predictions.bus

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import billing.BillingManager

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import stops.DataFieldsProvider

@AndroidEntryPoint(ComponentActivity::class)
class BusPredictionsActivity : Hilt_BusPredictionsActivity() {

    /**
     * Filled by Hilt field injection during super.onCreate, so it must not be read before that
     * call.
     */
    @Inject
    lateinit var billingManager: BillingManager

    /**
     * The safe cast yields null when the extra is missing or is not a DataFieldsProvider, and
     * directionArgs is then null too.
     */
    val stopArgs by lazy { intent.extras?.get("stop") as? DataFieldsProvider }
    val directionArgs by lazy { stopArgs?.direction }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { 
            val vm = viewModel<BusPredictionsViewModel>()

            Content(
                stopArgs = stopArgs,
                directionArgs = directionArgs,
                predictions = vm.predictions.collectAsStateWithLifecycle(listOf()).value,
                isPro = vm.isPro.collectAsState().value,
                isGroupedPredictions = vm.groupPredictionsEnabled.collectAsState().value,
                onGroupedPredictionsToggled = vm::toggleGroupPredictions,
                onFavoriteAdded = vm::addFavorite,
                onFavoriteRemoved = vm::removeFavorite,
            )
        }
    }
}
