/*
 * Keeps at most one app-open ad loaded and shows it when the app process returns to the
 * foreground. initialize registers a process lifecycle observer and activity callbacks, then
 * starts the first load. The callbacks record the started activity, and on process start the
 * observer hands it to showAd if it is an AppOpenAdHost that allows an ad. showAd starts a load
 * when no fresh ad is held; LoadCallback stores the result, and ShowCallback clears it and loads
 * again after dismissal or a failed show. The flags loading, showing and skipNextShow are shared
 * across these paths.
 */
package com.zenrolio.foundation.android.advertising.appopen

import adcontrol.AdControl
import adhost.AppOpenAdHost
import analytics.Analytics
import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import billing.BillingEvents
import callbacks.ActivityLifecycleCallbacksAdapter
import clock.Clock
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.debug.DebugMenu
import device.DeviceBlacklist
import formatting.TimeFormatter
import logging.LoggerFactory
import settings.AppSettings

/**
 * The object keeps the current Activity in a field, which is cleared when that activity stops.
 */
@SuppressLint("StaticFieldLeak")
internal object AppOpenAdManager {

    private val logger = LoggerFactory.getLogger("AppOpenAdManager")
    private val cache = AppOpenAdCache()

    private val lifecycleObserver =
        object : DefaultLifecycleObserver {
            // Runs when the whole process is started; it does nothing if no started activity is
            // recorded.
            override fun onStart(owner: LifecycleOwner) {
                val activity = currentActivity ?: return
                if (activity !is AppOpenAdHost || !activity.canShowAppOpenAd() || foregroundShowDisabled) {
                    return
                }
                showAd(activity)
            }
        }

    private val activityCallbacks = ActivityCallbacks()

    /**
     * Cleared after a dismissal, after a failed show, or when a new load begins.
     */
    private var appOpenAd: AppOpenAdUnit? = null
    private var loading = false
    private var showing = false
    private var currentActivity: Activity? = null
    /**
     * Time of the last successful load in milliseconds, which hasValidAd uses to expire the ad.
     */
    private var loadTime: Long = 0
    /**
     * Set from Clock.now() when an ad appears; zero means no ad has been shown yet.
     */
    private var lastShowTime: Long = 0
    private var initialized = false
    private var foregroundShowDisabled = false

    private var configuration: AppOpenAdConfiguration? = null

    /**
     * Set when billing sends the user to the app store, so the next call to showAd shows nothing.
     */
    private var skipNextShow = false

    /**
     * Runs on first access to the object, so the listener and debug entries are added once per
     * process.
     */
    init {
        BillingEvents.addListener(BillingEvents.BillingAction.GoToAppStore) { skipNextShow = true }
        registerDebugMenu()
    }

    private fun registerDebugMenu() {
        DebugMenu.addItem(DebugMenu.CATEGORY_ADS, "Show AppOpen") { activity, _ ->
            if (isDebugAdEnabled()) {
                showAd(activity)
            } else {
                val context = ApplicationDelegateBase.getInstance()
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, "Please enable test AppOpen Ads first", Toast.LENGTH_SHORT).show()
                }
            }
        }
        DebugMenu.addSwitch(DebugMenu.CATEGORY_ADS, "Disable frequency cap for AppOpen", key = "DEBUG_MENU_DISABLE_FREQ_CAP_APPOPEN")
    }

    /**
     * The enable and blacklist checks come before loading is set, so an early return leaves no
     * flag to clear.
     */
    private fun loadAd() {
        if (loading || hasValidAd()) {
            return
        }
        if (!isAppOpenEnabled()) {
            return
        }
        if (DeviceBlacklist.isBlacklisted()) {
            logger.log("Not loading AppOpen Ad because device is blacklisted")
            return
        }

        loading = true
        // Drops any expired ad before the request.
        appOpenAd = null

        // run returns the ad unit from apply, so the elvis branch runs both when configuration is
        // null and when createAdUnit returns null.
        configuration?.run {
            createAdUnit()?.apply {
                loadAd(LoadCallback())
                Analytics.trackEvent("AppOpenAdsRequest")
            }
        } ?: run {
            // No ad unit was created, so no callback will clear the flag.
            loading = false
        }
    }

    /**
     * Throws if initialize has not supplied a configuration.
     */
    private fun requireConfiguration(): AppOpenAdConfiguration {
        return configuration ?: throw RuntimeException("No configuration provided")
    }

    private fun isFrequencyCapped(): Boolean {
        // A debug-menu switch turns the cap off completely.
        if (DebugMenu.isEnabled() && AppSettings().getBoolean("DEBUG_MENU_DISABLE_FREQ_CAP_APPOPEN", false)) {
            return false
        }

        if (lastShowTime == 0L) {
            return false
        }

        // Example: with frequencyCapSeconds 60 and the last show 45 s ago, the cap applies and the
        // message says to wait another 15 seconds.
        val secondsSinceLastShow = (Clock.now() - lastShowTime) / 1000
        if (secondsSinceLastShow < requireConfiguration().frequencyCapSeconds) {
            val secondsBeforeNextShow = requireConfiguration().frequencyCapSeconds - secondsSinceLastShow

            if (DebugMenu.isEnabled() && DebugMenu.isTestAdsEnabled()) {
                val message = "Frequency cap, wait another $secondsBeforeNextShow seconds"
                val context = ApplicationDelegateBase.getInstance()
                Handler(Looper.getMainLooper()).post {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                }
            }
            logger.logFormatted(
                "Not showing AppOpen Ad, frequency cap reached, wait another %d seconds",
                secondsBeforeNextShow,
            )
            return true
        }
        return false
    }

    private fun isAppOpenEnabled(): Boolean {
        return AdControl.getInstance().getSettings().isAppOpenAdsEnabled()
    }

    /**
     * An ad already on screen blocks everything; skipNextShow is then used up by the next call
     * even when no ad would have shown.
     */
    @JvmStatic
    fun showAd(activity: Activity) {
        if (showing) {
            return
        }
        if (skipNextShow) {
            skipNextShow = false
            return
        }

        if (!isAppOpenEnabled()) {
            return
        }

        // With no fresh ad this call only starts a load, so an ad can appear on a later return to
        // the foreground.
        if (!hasValidAd()) {
            loadAd()
            checkOrientation(activity)
            return
        }
        val ad = appOpenAd ?: return
        if (isFrequencyCapped()) {
            return
        }

        showing = true
        ad.show(activity, ShowCallback())
        Analytics.trackEvent("AppOpenAdsDisplay")
    }

    private fun checkOrientation(activity: Activity) {
        val config: Configuration = activity.resources.configuration
        val orientation = config.orientation
    }

    /**
     * Only the first call takes effect until shutdown resets initialized.
     */
    @JvmStatic
    fun initialize(
        configuration: AppOpenAdConfiguration,
        appOpenStaticAd: AppOpenStaticAd?,
    ) {
        if (initialized) {
            return
        }
        initialized = true
        this.configuration = configuration
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        ApplicationDelegateBase.getInstance().registerActivityLifecycleCallbacks(activityCallbacks)
        loadAd()
    }

    /**
     * Removes both lifecycle hooks and drops the ad; configuration is kept until a later
     * initialize call replaces it.
     */
    @JvmStatic
    fun shutdown() {
        initialized = false
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        ApplicationDelegateBase.getInstance().unregisterActivityLifecycleCallbacks(activityCallbacks)
        appOpenAd = null
    }

    fun getCache() = cache

    fun isDebugAdEnabled(): Boolean {
        return DebugMenu.isEnabled() && DebugMenu.isTestAdsEnabled()
    }

    /**
     * An ad counts as fresh if loaded less than 4 × 3,600,000 = 14,400,000 ms ago, so one loaded 5
     * hours (18,000,000 ms) ago counts as absent.
     */
    private fun hasValidAd(): Boolean {
        val dateDifference = System.currentTimeMillis() - loadTime
        val numMilliSecondsPerHour = 3600000L
        return appOpenAd != null && dateDifference < numMilliSecondsPerHour * 4
    }

    /**
     * Both outcomes clear loading so the next loadAd call can go ahead.
     */
    private class LoadCallback : AppOpenAdLoadCallback {
        override fun onAdFailedToLoad() {
            loading = false
            Analytics.trackEvent("AppOpenAdsFail")
        }

        override fun onAdLoaded(appOpenAdUnit: AppOpenAdUnit) {
            appOpenAd = appOpenAdUnit
            loading = false
            loadTime = System.currentTimeMillis()
            Analytics.trackEvent("AppOpenAdsLoad")
        }
    }

    /**
     * A new instance is made for each show, so shownTime and adClicked belong to that ad alone.
     */
    private class ShowCallback : AppOpenAdShowCallback {
        private var shownTime = 0L
        private var adClicked = false

        /**
         * lastShowTime feeds the frequency cap, and shownTime is used to measure time on screen
         * for the dismissal event.
         */
        override fun onAdShown() {
            lastShowTime = Clock.now()
            shownTime = System.currentTimeMillis()
            AppOpenAdManager.getCache().onAdShown()
        }

        /**
         * Clearing showing and loading again lets the next return to the foreground try once more.
         */
        override fun onAdFailedToShow() {
            appOpenAd = null
            showing = false
            loadAd()
        }

        override fun onAdClicked() {
            adClicked = true
            Analytics.trackEvent("AppOpenAdsClick")
        }

        /**
         * The ad is used once, so it is cleared and a replacement load starts; the continue event
         * is logged only when there was no click, with the time since onAdShown passed to
         * TimeFormatter.
         */
        override fun onAdDismissed() {
            appOpenAd = null
            showing = false
            loadAd()
            if (!adClicked) {
                Analytics.logEvent("AppOpenAdsContinueToApp") {
                    val displaySeconds = System.currentTimeMillis() - shownTime
                    val timeRange = TimeFormatter.formatTime(displaySeconds)
                    add(param("timeRange", timeRange))
                }
            }
        }
    }

    private class ActivityCallbacks : ActivityLifecycleCallbacksAdapter() {
        /**
         * Activities started while an ad is showing leave currentActivity unchanged.
         */
        override fun onActivityStarted(activity: Activity) {
            if (!showing) {
                currentActivity = activity
            }
        }

        /**
         * Only the recorded activity clears the field, so an older activity that stops after a new
         * one started keeps the new one.
         */
        override fun onActivityStopped(activity: Activity) {
            if (currentActivity == activity) {
                currentActivity = null
            }
        }
    }
}
