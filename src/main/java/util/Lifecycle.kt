package util

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Runs [block] each time [activity] is started, cancelling it when the activity stops.
 */
fun launchInLifecycle(activity: ComponentActivity, block: suspend CoroutineScope.() -> Unit): Job =
    activity.lifecycleScope.launch { activity.repeatOnLifecycle(Lifecycle.State.STARTED, block) }
