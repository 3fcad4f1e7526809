/*
 * Robolectric tests of the ad layer: startup through androidx.startup, the provider registry's
 * per-network data, the activity allow-list, consent forwarding to Fyber, banner waterfall
 * selection, the debug menu, and revenue listener fan-out. startApp mimics a fresh process. It
 * clears AppInitializer's singleton, runs InitializationProvider, builds a first activity, and
 * blocks until AdProviderRegistry reports that initialization has finished. Tests that read
 * registry or SDK state call it first. The waterfall and revenue tests use plain objects and skip
 * it. waitUntil is the shared polling loop, used both for startup and for the asynchronous
 * clipboard copy.
 */
package com.zenrolio.foundation.advertising

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.android.gms.ads.MobileAds
import com.zenrolio.foundation.advertising.admob.AdMobAdUnitFactory
import com.zenrolio.foundation.advertising.admob.AdsRevenueData
import com.zenrolio.foundation.advertising.admob.OnAdsRevenueEventListener
import com.zenrolio.foundation.advertising.admob.RevenueAdsObserver
import com.zenrolio.foundation.advertising.admob.adapter.amazon.AmazonApsBannerAdUnitConfiguration
import com.zenrolio.foundation.advertising.admob.adapter.applovin.AppLovinBannerAdUnitConfiguration
import com.zenrolio.foundation.advertising.admob.adapter.facebook.FacebookBannerAdUnitConfiguration
import com.zenrolio.foundation.advertising.admob.adapter.fyber.FyberBannerAdUnitConfiguration
import com.zenrolio.foundation.advertising.admob.adapter.inmobi.InMobiBannerAdUnitConfiguration
import com.zenrolio.foundation.advertising.admob.adapter.ironsource.IronSourceBannerAdUnitConfiguration
import com.zenrolio.foundation.advertising.admob.adapter.unity.UnityBannerAdUnitConfiguration
import com.zenrolio.foundation.advertising.admob.adapter.vungle.VungleBannerAdUnitConfiguration
import com.zenrolio.foundation.advertising.admob.configuration.AdMobAdConfiguration
import com.zenrolio.foundation.advertising.admob.configuration.AdMobBannerAdUnitConfiguration
import com.zenrolio.foundation.advertising.configuration.AdSizeClass
import com.zenrolio.foundation.advertising.configuration.BannerAdUnitInfo
import com.zenrolio.foundation.advertising.configuration.InHouseAdUnitConfiguration
import com.zenrolio.foundation.android.ActivityIntentRegistry
import com.zenrolio.foundation.android.advertising.provider.AdProviderRegistry
import com.zenrolio.foundation.android.debug.DebugMenu
import layout.AdSizeDp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AdProvidersTest {

    /** Starts the app as the system does (the manifest's InitializationProvider), then its first
     * screen, and waits until the registry has run every provider's tasks. */
    private fun waitUntil(condition: () -> Boolean) {
        // Tries up to 500 times, idling the main looper and then sleeping 10 ms, so it waits about
        // 5 s in all. It returns quietly on timeout, so callers assert the condition afterwards,
        // as startApp does.
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
    }

    private fun startApp(): Activity {
        // a new process: androidx.startup has initialized nothing yet
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // androidx.startup's provider uses the authority applicationId + ".androidx-startup", so
        // this authority must match the app id.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "sk.dorvaro.ccalc.androidx-startup")
        var finished = false
        // The listener is registered before the activity is built, so a completion during activity
        // setup still sets the flag.
        AdProviderRegistry.addInitializationFinishedListener { finished = true }
        // The first activity is created after the provider has run, which lets any initialization
        // that waits for an activity go ahead inside the wait below.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        waitUntil { finished }
        assertTrue("the Mobile Ads task and the others completed", finished)
        return activity
    }

    @Test
    fun appStartRunsEveryDeclaredInitializerWithTheFirstActivity() {
        startApp()
        // Maps each network's banner configuration class to the package prefix expected at the
        // head of its registered list. Only the first prefix is compared, so a network may
        // register more.
        val firstPrefixes = mapOf(
            AdMobBannerAdUnitConfiguration::class.java to "com.google.ads",
            AmazonApsBannerAdUnitConfiguration::class.java to "com.amazon.device.ads",
            AppLovinBannerAdUnitConfiguration::class.java to "com.iab.omid.library.applovin",
            FacebookBannerAdUnitConfiguration::class.java to "com.facebook.ads",
            FyberBannerAdUnitConfiguration::class.java to "com.fyber.inneractive.sdk",
            InMobiBannerAdUnitConfiguration::class.java to "com.inmobi",
            IronSourceBannerAdUnitConfiguration::class.java to "com.ironsource",
            UnityBannerAdUnitConfiguration::class.java to "com.unity3d.ads",
            VungleBannerAdUnitConfiguration::class.java to "com.vungle.ads",
        )
        firstPrefixes.forEach { (configuration, prefix) ->
            assertEquals(prefix, AdProviderRegistry.getPackagePrefixes(configuration).firstOrNull())
        }
        // Besides prefixes, the AdMob banner configuration also resolves to its ad unit factory
        // and to Google's AdView class.
        assertEquals(AdMobAdUnitFactory::class.java, AdProviderRegistry.getAdUnitFactory(AdMobBannerAdUnitConfiguration::class.java))
        assertEquals(com.google.android.gms.ads.AdView::class.java, AdProviderRegistry.getAdViewType(AdMobBannerAdUnitConfiguration::class.java))
    }

    @Test
    fun foreignAdActivitiesAreMatchedAndTheAppsOwnAreNot() {
        startApp()
        val filters = ActivityIntentRegistry.getInstance()
        // The class names are set under the app's own package, so the registry must match ad SDK
        // activities by class name alone.
        fun allowed(className: String) = filters.isAllowed(Intent().setClassName("sk.dorvaro.ccalc", className))
        listOf(
            "com.google.android.gms.ads.AdActivity", "com.amazon.device.ads.DTBInterstitialActivity",
            "com.applovin.adview.AppLovinFullscreenActivity", "com.facebook.ads.AudienceNetworkActivity",
            "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity",
            "com.inmobi.ads.rendering.InMobiAdActivity", "com.ironsource.sdk.controller.ControllerActivity",
            "com.unity3d.services.ads.adunit.AdUnitActivity",
            "com.vungle.ads.internal.ui.VungleActivity",
        ).forEach { assertTrue(it, allowed(it)) }
        // One of the app's own activities is rejected.
        assertFalse(allowed("sk.dorvaro.ccalc.SettingsActivity"))
        // An implicit intent with no component is rejected as well.
        assertFalse(filters.isAllowed(Intent(Intent.ACTION_VIEW)))
    }

    @Test
    fun fyberGetsTheStoredConsentAgainWhenItChanges() {
        startApp()
        // what the Fyber mediation adapter does once AdMob starts it
        InneractiveAdManager.initialize(RuntimeEnvironment.getApplication(), "test")
        // Consent is kept under the IAB TCF keys in the default shared preferences, where the
        // registry reads it back.
        val preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        preferences.edit().putInt("IABTCF_gdprApplies", 1).putString("IABTCF_TCString", "abc")
            .putString("IABTCF_PurposeConsents", "1111111111").commit()
        // With gdprApplies set to 1 and all ten purpose flags set to "1", Fyber receives consent
        // true.
        AdProviderRegistry.onConsentChanged()
        assertEquals(true, InneractiveAdManager.getGdprConsent())
        preferences.edit().putString("IABTCF_PurposeConsents", "0000000000").commit()
        // Setting the purposes to all "0" and notifying again flips Fyber to false, so each change
        // is pushed again.
        AdProviderRegistry.onConsentChanged()
        assertEquals("the user declined", false, InneractiveAdManager.getGdprConsent())
        preferences.edit().remove("IABTCF_gdprApplies").commit()
        // Without gdprApplies, the consent given to Fyber becomes null rather than staying false.
        AdProviderRegistry.onConsentChanged()
        assertNull("consent cleared", InneractiveAdManager.getGdprConsent())
    }

    @Test
    fun bannerWaterfallIsInHouseThenAdMob() {
        val configuration = AdMobAdConfiguration(BannerAdUnitInfo(true, "banner", "leaderboard"))
        // A 360x640 screen with the BANNER class gives a two-step waterfall: an in-house unit
        // first, then AdMob with id "banner" under the name "AdMobWaterfall".
        val banner = configuration.getAdConfiguration(AdSizeDp(360, 640), AdSizeClass.BANNER)
        assertEquals(listOf(InHouseAdUnitConfiguration::class.java, AdMobBannerAdUnitConfiguration::class.java),
            banner.adUnits.map { it.javaClass })
        assertEquals(listOf("AdMobWaterfall", "banner"), banner.adUnits[1].let { listOf(it.name, it.adUnitId) })
        // An 800x1280 screen with the LEADERBOARD class gives only the "leaderboard" unit, with no
        // in-house step, and a 30 s refresh.
        val leaderboard = configuration.getAdConfiguration(AdSizeDp(800, 1280), AdSizeClass.LEADERBOARD)
        assertEquals(listOf("leaderboard"), leaderboard.adUnits.map { it.adUnitId })
        assertEquals(30, leaderboard.refreshIntervalSeconds)
    }

    @Test
    fun debugMenuCopiesTheAdvertisingIdAndSwitchesTestMode() {
        // The flag is set before startApp so the debug menu can be opened in this run.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .edit().putBoolean("DEBUG_MENU_ENABLED", true).commit()
        val activity = startApp()
        // Opens a fresh menu for every click and picks the first adapter item whose text contains
        // title, then runs the posted work.
        fun click(title: String) {
            DebugMenu.show(activity)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            val list = dialog.listView
            val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString().contains(title) }
            list.performItemClick(null, index, index.toLong())
            shadowOf(Looper.getMainLooper()).idle()
        }
        click("Enable test mode")
        // The first toggle adds the debug test device id to the Mobile Ads request configuration.
        assertEquals(listOf(DebugMenu.getTestDeviceId()), MobileAds.getRequestConfiguration().testDeviceIds)
        click("Enable test mode")
        // The second toggle removes it again, leaving an empty list.
        assertEquals(emptyList<String>(), MobileAds.getRequestConfiguration().testDeviceIds)

        click("Copy Advertising ID")
        val clipboard = activity.getSystemService(ClipboardManager::class.java)!!
        // The copy finishes asynchronously, so the test waits for the clipboard before reading it.
        waitUntil { clipboard.hasPrimaryClip() }
        assertEquals("00000000-0000-0000-0000-000000000000", clipboard.primaryClip!!.getItemAt(0).text)
    }

    @Test
    fun revenueReachesEachListenerOncePerRegistration() {
        val received = mutableListOf<AdsRevenueData>()
        val listener = OnAdsRevenueEventListener { received.add(it) }
        RevenueAdsObserver.addRevenueEventListener(listener)
        // The same listener is added twice on purpose.
        RevenueAdsObserver.addRevenueEventListener(listener)
        val data = AdsRevenueData(1200, "EUR", "admob_sdk", null)
        RevenueAdsObserver.onRevenueEvent(data)
        RevenueAdsObserver.removeRevenueEventListener(listener)
        RevenueAdsObserver.removeRevenueEventListener(listener)
        // Two registrations turn one event into two deliveries, so registrations are not merged.
        assertEquals(listOf(data, data), received)
    }
}
