/*
 * Hosts the train stops screen by handing the activity to TrainStopsScreen, which can reach the
 * injected repository and the direction from the launching intent.
 */
package com.elvaza.cta.feature.stops.train

import android.os.Bundle
import androidx.activity.compose.setContent
import base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import transit.TransitRepository

@AndroidEntryPoint(BaseActivity::class)
class TrainStopsActivity : Hilt_TrainStopsActivity(10) {

  companion object {
    const val DIRECTION_UNSET = 0
  }

  @Inject lateinit var repository: TransitRepository
  /**
   * Untyped; null when the intent has no extras or no "direction" entry.
   */
  val direction by lazy { intent.extras?.get("direction") }

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)
    setContent { TrainStopsScreen(this) }
  }
}
