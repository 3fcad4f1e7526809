/*
 * Sets up AdMob by registering three initialization tasks with AdProviderRegistry and then adding
 * debug menu entries. The first task teaches ActivityIntentRegistry to recognise the AdMob
 * activity and registers banner factory, view type and package prefixes. The second times the
 * codec list query. The third suspends until MobileAds.initialize reports completion. The boolean
 * passed with each task is false, true and manifest-driven respectively, and AdProviderRegistry
 * decides what it means. The debug helpers share TEST_MODE_SETTING_KEY between the switch and the
 * startup read, so the request configuration follows the stored switch value.
 */
package com.zenrolio.foundation.advertising.admob

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaCodecList

import com.zenrolio.foundation.advertising.admob.configuration.AdMobBannerAdUnitConfiguration
import com.zenrolio.foundation.android.ActivityIntentRegistry
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.AdProviderRegistry
import com.zenrolio.foundation.android.advertising.provider.InitializationTask
import com.zenrolio.foundation.android.debug.DebugMenu
import com.google.android.gms.ads.AdInspectorError
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

import analytics.AnalyticsEvent
import analytics.EventParam

import logging.Logs

import platform.PlatformServices

import settings.SettingsStore

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * configure declares NameNotFoundException because the manifest metadata lookup for the third
 * task's flag can raise it.
 */
class AdMobProviderInitializer : AdProviderInitializer() {

    @Throws(PackageManager.NameNotFoundException::class)
    override fun configure(context: Context) {

        AdProviderRegistry.registerInitializer(
            false,
            object : InitializationTask {
                override suspend fun initialize(activity: Activity) {
                    // Handle Google advertising activity
                    val activityLocator = ActivityIntentRegistry.getInstance()
                    // Matches intents whose component class name is the AdMob AdActivity; an
                    // intent with no component gives null and does not match.
                    activityLocator.addMatcher {
                        "com.google.android.gms.ads.AdActivity" == it.component?.className
                    }
                    // The factory and the view type are both keyed by
                    // AdMobBannerAdUnitConfiguration, so banner configurations resolve to
                    // AdMobAdUnitFactory and AdView.
                    AdProviderRegistry.registerAdUnitFactory(
                        AdMobBannerAdUnitConfiguration::class.java,
                        AdMobAdUnitFactory::class.java
                    )
                    AdProviderRegistry.registerAdViewType(
                        AdMobBannerAdUnitConfiguration::class.java,
                        AdView::class.java
                    )
                    AdProviderRegistry.registerPackagePrefixes(
                        AdMobBannerAdUnitConfiguration::class.java,
                        "com.google.ads", "com.google.android.gms", "com.google.android.gms.ads"
                    )
                }
            }
        )

        AdProviderRegistry.registerInitializer(
            true,
            object : InitializationTask {
                override suspend fun initialize(activity: Activity) {
                    // Only the getCodecCount call is timed; its return value is unused and the
                    // elapsed milliseconds are logged as the "time" parameter.
                    val codecsStartTime = System.currentTimeMillis()
                    MediaCodecList.getCodecCount()
                    val elapsed = System.currentTimeMillis() - codecsStartTime
                    PlatformServices.getInstance().getAnalytics().logEvent(
                        AnalyticsEvent("AdMobCodecsInitialize", EventParam.create("time", elapsed))
                    )
                }
            }
        )

        // The flag is read from manifest metadata under the key named by R.string.admob_async, and
        // a missing entry gives false.
        AdProviderRegistry.registerInitializer(
            getManifestMetadata(context).getBoolean(context.getString(R.string.admob_async), false),
            object : InitializationTask {
                // The task stays suspended until the completion listener resumes it. Cancelling
                // the coroutine does not stop MobileAds.initialize, so the listener can still run
                // afterwards.
                override suspend fun initialize(activity: Activity) =
                    suspendCancellableCoroutine<Unit> { continuation ->
                        val start = System.currentTimeMillis()

                        MobileAds.initialize(
                            activity.applicationContext,
                            object : OnInitializationCompleteListener {
                                override fun onInitializationComplete(status: InitializationStatus) {
                                    // App-wide muting is applied only once initialization reports
                                    // completion.
                                    MobileAds.setAppMuted(true)

                                    // Adapter statuses are logged only in debug mode, one line per
                                    // adapter key.
                                    if (PlatformServices.getInstance().isDebugMode()) {
                                        val statusMap: Map<String, AdapterStatus> = status.adapterStatusMap
                                        val log = Logs.getLogger("AdMobAdProvider")
                                        for (adapterClass in statusMap.keys) {
                                            val adapterStatus = statusMap[adapterClass]
                                            // Status prints true for READY, false for any other
                                            // state and "unknown" when the map has no value for
                                            // the key; a missing description also prints
                                            // "unknown".
                                            log
                                                .info(
                                                    "$adapterClass" +
                                                            " status = " + (adapterStatus?.let { it.initializationState == AdapterStatus.State.READY } ?: "unknown") +
                                                            ", description = " + ((adapterStatus?.description) ?: "unknown")
                                                )
                                        }
                                    }

                                    // Elapsed spans the time from just before MobileAds.initialize
                                    // to this callback.
                                    val elapsed = System.currentTimeMillis() - start
                                    // timeRange is the string AdProviderRegistry.getTimeRange
                                    // derives from elapsed, and time carries the raw milliseconds.
                                    PlatformServices.getInstance().getAnalytics().logEvent(
                                        AnalyticsEvent(
                                            "AdMobAdsInitialize",
                                            EventParam.createString("timeRange", AdProviderRegistry.getTimeRange(elapsed)),
                                            EventParam.create("time", elapsed)
                                        )
                                    )

                                    // isCompleted is also true after cancellation, so a late
                                    // callback is skipped, and a second resume on an already
                                    // resumed continuation would throw.
                                    if (!continuation.isCompleted) {
                                        continuation.resume(Unit)
                                    }
                                }
                            }
                        )
                    }
            }
        )

        addDebugMenu()
    }

    /**
     * When the debug menu is disabled, this returns before the entries are added and before test
     * mode is touched. Otherwise it adds three entries and applies the stored test-mode value.
     */
    private fun addDebugMenu() {
        if (!DebugMenu.enabled) {
            return
        }

        // Each click starts a new AdvertisingIdTask bound to the clicked activity.
        DebugMenu.addItem(
            DebugMenu.generalCategory,
            "Copy Advertising ID", "Click to get Google Advertising ID and copy it to clipboard!",
            { activity, _ -> AdvertisingIdTask(activity).execute() }
        )

        val adInspectorMenu = DebugMenu.adsCategory
        // The inspector callback receives a nullable error and prints it as-is to stdout.
        DebugMenu.addItem(
            adInspectorMenu,
            "Ad inspector",
            "Only works when test mode is enabled, also you need to run at least one Ad request",
            { activity, _ ->
                MobileAds.openAdInspector(activity) { error: AdInspectorError? ->
                    println("Error in AdInspector - $error")
                }
            }
        )

        // Values that are not Boolean are ignored. A Boolean is applied at once through
        // enableTestMode.
        DebugMenu.addSwitch(
            adInspectorMenu,
            "Enable test mode",
            "Should be enabled to run Ad inspector",
            TEST_MODE_SETTING_KEY,
            { _, newValue ->
                if (newValue is Boolean)
                    enableTestMode(newValue)
            }
        )

        // Reads the same key the switch uses, defaulting to off, so the request configuration
        // matches the switch from the start.
        val testModeSetting = SettingsStore()
        enableTestMode(testModeSetting.getBoolean(TEST_MODE_SETTING_KEY, false))
    }

    /**
     * Starts from the current request configuration, so only the test device IDs change. Enabled
     * sets a one-element list with DebugMenu.getTestDeviceId(); disabled passes null.
     */
    private fun enableTestMode(enabled: Boolean) {
        val deviceList =
            if (enabled)
                listOf(DebugMenu.getTestDeviceId())
            else null

        val configuration = MobileAds.getRequestConfiguration().toBuilder()
            .setTestDeviceIds(deviceList)
            .build()

        MobileAds.setRequestConfiguration(configuration)
    }

    companion object {
        /**
         * Shared by the debug switch and the startup read in addDebugMenu.
         */
        private const val TEST_MODE_SETTING_KEY = "DEBUG_ADMOB_TEST_MODE"
    }
}
