/*
 * Gives the Kotlin screens a FragmentActivity base that can carry a screen number, set once
 * through the secondary constructor and read-only afterwards.
 */
package base

import androidx.fragment.app.FragmentActivity

/**
 * The activity the Kotlin screens extend: a FragmentActivity, so it hosts Compose content
 * (setContent), androidx pages and view models (viewModels()). Hilt entry points name it as their
 * base: @AndroidEntryPoint(BaseActivity::class).
 */
open class BaseActivity() : FragmentActivity() {
    /**
     * The number a screen passes for itself (7 to 10); 0 when it passes none.
     */
    var screenId = 0
        private set

    constructor(screenId: Int) : this() {
        this.screenId = screenId
    }
}
