/*
 * Hosts the search screen by handing the activity itself to SearchScreen, which can use the
 * injected TransitRepository.
 */
package com.elvaza.cta.feature.search

import android.os.Bundle
import androidx.activity.compose.setContent
import base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import transit.TransitRepository

@AndroidEntryPoint(BaseActivity::class)
class SearchActivity : Hilt_SearchActivity(8) {

  companion object

  @Inject lateinit var repository: TransitRepository

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)

    setContent { SearchScreen(this) }
  }
}
