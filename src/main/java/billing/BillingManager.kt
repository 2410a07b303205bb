/*
 * Reports the premium upgrade as owned when the shared preference "isPremium" is true, which
 * TrainPredictionsActivity.savePremiumState writes; purchases and billingState are set from it
 * once, at construction.
 */
package billing

import android.content.SharedPreferences
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Stand-in for the store's billing client, which cannot be had here: nothing is bought through
 * it. Its purchases are the premium upgrade when the program has recorded buying it ("isPremium",
 * which only a purchase sets), else none: unpaid.
 */
class BillingManager @Inject constructor(prefs: SharedPreferences) {
    val purchases = MutableStateFlow(
        if (prefs.getBoolean("isPremium", false)) listOf(PREMIUM) else emptyList()
    )
    /**
     * Derived once from the starting purchases: values later put into purchases do not change it.
     */
    val billingState = MutableStateFlow(if (purchases.value.isEmpty()) BillingState.UNPAID else BillingState.PAID)

    enum class BillingState { UNPAID, PAID }

    companion object {
        const val PREMIUM = "com.elvaza.cta.premium"
    }
}
