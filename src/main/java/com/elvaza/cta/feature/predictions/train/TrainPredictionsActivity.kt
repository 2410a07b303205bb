/*
 * Hosts the train predictions screen by handing the activity itself to TrainPredictionsScreen,
 * which reads the view model, the billing manager and the stop from it.
 */
package com.elvaza.cta.feature.predictions.train

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.lifecycle.ViewModelProvider
import base.BaseActivity
import billing.BillingManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseActivity::class)
class TrainPredictionsActivity : Hilt_TrainPredictionsActivity(7) {

  companion object

  val viewModel by lazy { ViewModelProvider(this)[TrainPredictionsViewModel::class.java] }

  @Inject lateinit var billingManager: BillingManager

  /**
   * Null when the intent has no extras or no "stop" entry; it is read on first access.
   */
  val stop by lazy { intent.extras?.get("stop") }

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    setContent { TrainPredictionsScreen(this) }
  }
}
