/*
 * Asks the package manager for the info of a fixed package name: found means true, and
 * NameNotFoundException means false. No other exception is caught.
 */
package pro

import android.content.Context
import android.content.pm.PackageManager
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * The program's "pro" check: pro when the separate pro app is installed.
 */
class ProChecker @Inject constructor(@ApplicationContext private val context: Context) {
    fun isPro(): Boolean = try {
        context.packageManager.getPackageInfo("com.elvaza.cta.pro", 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
