package com.elvaza.cta.feature.search

import android.os.Bundle
import androidx.activity.compose.setContent
import base.BaseActivity
import transit.TransitRepository

class SearchActivity : BaseActivity(8) {

  companion object

  /**
   * Must be assigned before anything reads it, or access throws
   * UninitializedPropertyAccessException.
   */
  lateinit var repository: TransitRepository

  override fun onCreate(bundle: Bundle?) {
    super.onCreate(bundle)

    setContent { SearchScreen(this) }
  }
}
