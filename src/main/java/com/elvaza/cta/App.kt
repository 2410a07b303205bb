/*
 * Starts both injection frameworks and debug logging for the whole process.
 */
package com.elvaza.cta

import android.app.Application
import dagger.hilt.android.HiltAndroidApp
import roboguice.RoboGuice
import timber.log.Timber

/**
 * Sets up Hilt for the Kotlin screens and RoboGuice for the Java ones. Without Hilt's Gradle
 * plugin the class names its base and extends the generated Hilt_App.
 */
@HiltAndroidApp(Application::class)
class App : Hilt_App() {
    override fun onCreate() {
        // RoboGuice reflects over the injected classes; no annotation databases are generated.
        RoboGuice.setUseAnnotationDatabases(false)
        // Timber is planted only after this call returns, so nothing logged during it reaches the
        // debug tree.
        super.onCreate()
        Timber.plant(Timber.DebugTree())
    }
}
