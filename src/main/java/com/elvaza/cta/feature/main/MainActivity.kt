/*
 * Runs the main screen: a ViewPager2 of pages kept in step with a bottom navigation bar, plus the
 * consent flow that gates starting the ads SDK. Swiping stores the page in the injected
 * preferences and checks the matching bar item. Tapping the bar moves the pager to that item's
 * index, so the bar's item order must match the page order. On create, the stored page is
 * restored, then ads start either at once or after the consent form.
 */
package com.elvaza.cta.feature.main

import ads.AdsInitializer
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.edit
import androidx.viewpager2.widget.ViewPager2
import base.BaseActivity
import com.elvaza.cta.databinding.ActivityMainBinding
import com.elvaza.cta.model.Tabs
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationBarView
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import config.AdsConfigHelper
import dagger.hilt.android.AndroidEntryPoint
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import loader.AdsLoader
import pages.MainPagerAdapter
import settings.AdsSettings
import util.launchInLifecycle

@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity(), NavigationBarView.OnItemSelectedListener {

    @Inject lateinit var adsConfigHelper: AdsConfigHelper
    @Inject lateinit var adsInitializer: AdsInitializer
    @Inject lateinit var prefs: SharedPreferences

    private lateinit var adsSettings: AdsSettings
    private lateinit var binding: ActivityMainBinding
    private lateinit var consentInfo: ConsentInformation

    private var adLoader: AdsLoader? = null

    private fun initializeAds() {
        // getAndSet returns the old value, so only the first caller sees false and goes on; the
        // consent callback and onCreate can both reach here.
        if (initStarted.getAndSet(true)) return

        MobileAds.initialize(this)
    }

    /**
     * Belongs to this activity instance, so a recreated activity starts again from false.
     */
    private val initStarted = AtomicBoolean(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Keeps two pages on each side of the current one alive while off screen.
        binding.pager.offscreenPageLimit = 2
        binding.pager.adapter = MainPagerAdapter(this)
        binding.pager.registerOnPageChangeCallback(
            object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    prefs.edit {
                        // This is the key onCreate reads, so the next launch reopens this page.
                        putInt("current_page", position)
                    }
                    // Shows the page's item as selected in the bar, also when no tap chose it.
                    binding.nav.menu.getItem(position).isChecked = true
                }
            },
        )

        binding.nav.setOnItemSelectedListener(this)

        // Falls back to the ordinal of the default tab, so the Tabs order must match the pager's
        // page order.
        val selectedIndex = prefs.getInt("current_page", defaultPage.ordinal)
        binding.pager.setCurrentItem(selectedIndex, false)
        launchInLifecycle(this) { }

        val params =
            ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build()

        consentInfo = UserMessagingPlatform.getConsentInformation(this)
        // The first lambda runs when the refresh succeeds; the failure lambda is empty, so a
        // failed refresh leaves ads to the check at the end of onCreate.
        consentInfo.requestConsentInfoUpdate(
            this,
            params,
            {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                    this@MainActivity,
                ) {
                    // The form may close without consent being given, so this is checked again
                    // before starting ads.
                    if (consentInfo.canRequestAds()) {
                        initializeAds()
                    }
                }
            },
            { },
        )

        // Uses the consent stored from an earlier session, so ads can start before the refresh
        // completes. The flag in initializeAds stops a second start if the callback also passes.
        if (consentInfo.canRequestAds()) {
            initializeAds()
        }
    }

    override fun onStart() {
        super.onStart()
        launchInLifecycle(this) { }
    }

    // Shows the page whose position in the bottom menu matches the selected item.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val menu = binding.nav.menu
        for (index in 0 until menu.size()) {
            if (menu.getItem(index).itemId == item.itemId) {
                binding.pager.setCurrentItem(index, false)
                return true
            }
        }
        return false
    }

    companion object {
        /**
         * The page shown when no position has been stored yet.
         */
        val defaultPage = Tabs.ROUTES
    }
}
