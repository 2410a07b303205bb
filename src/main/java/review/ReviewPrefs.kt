/*
 * Reads the review_asked flag once, at construction, into a state flow that defaults to false;
 * nothing here writes the flow back to the preferences.
 */
package review

import android.content.SharedPreferences
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Whether the user has been asked to review the app, as the preferences keep it.
 */
class ReviewPrefs @Inject constructor(prefs: SharedPreferences) {
    val reviewState = MutableStateFlow(prefs.getBoolean("review_asked", false))
}
