/*
 * Loads and shows one AdMob app open ad at a time. loadAd drops any held ad and requests a new
 * one, using the test unit id when debug ads are enabled. On success it keeps the ad, forwards its
 * paid events to RevenueAdsObserver and tells the listener. show uses the held ad or fails at
 * once. Dismissal or a show failure clears the ad, so a fresh loadAd is needed before the next
 * show can succeed.
 */
package com.zenrolio.foundation.advertising.admob.appopen

import android.app.Activity
import com.zenrolio.foundation.advertising.admob.AdMobAdProvider
import com.zenrolio.foundation.advertising.admob.AdsRevenueData
import com.zenrolio.foundation.advertising.admob.RevenueAdsObserver
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.advertising.appopen.AppOpenAdListener
import com.zenrolio.foundation.android.advertising.appopen.AppOpenAdManager
import com.zenrolio.foundation.android.advertising.appopen.AppOpenAdShowListener
import com.zenrolio.foundation.android.advertising.appopen.AppOpenAdUnit
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import logging.Logger

class AdMobAppOpenAdUnit(
    private val adUnitId: String,
) : AppOpenAdUnit {

    /**
     * Set only by a successful load; null makes show report failure immediately.
     */
    private var loadedAppOpenAd: AppOpenAd? = null

    override fun loadAd(listener: AppOpenAdListener) {
        // Cleared first so a show during a pending or failed load fails instead of reusing the
        // previous ad.
        loadedAppOpenAd = null

        // Debug builds load Google's public test ad unit instead of the real one
        val effectiveAdUnitId = if (AppOpenAdManager.isDebugAdEnabled) {
            AdMobAdProvider.TEST_APP_OPEN_ID
        } else {
            adUnitId
        }

        val request = AdRequest.Builder().build()

        try {
            // Uses the application context, not an activity. If load throws, the error is only
            // logged and the listener gets neither callback.
            AppOpenAd.load(
                ApplicationDelegateBase.getInstance(),
                effectiveAdUnitId,
                request,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        loadedAppOpenAd = ad

                        loadedAppOpenAd?.setOnPaidEventListener {
                            val data = AdsRevenueData(
                                valueMicros = it.valueMicros,
                                currencyCode = it.currencyCode,
                                mediationNetwork = "admob_sdk",
                                monetizationNetwork = loadedAppOpenAd?.responseInfo?.loadedAdapterResponseInfo?.adSourceName,
                            )

                            RevenueAdsObserver.onRevenueEvent(data)
                        }

                        listener.onAdLoaded(this@AdMobAppOpenAdUnit)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        listener.onAdFailedToLoad()
                    }
                }
            )
        } catch (throwable: Throwable) {
            Logger.error("RD-2595", throwable)
        }
    }

    override fun show(activity: Activity, listener: AppOpenAdShowListener) {
        val ad = loadedAppOpenAd

        if (ad == null) {
            listener.onAdFailedToShow()
            return
        }

        // Set on every show, so the latest call's listener replaces any earlier one.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                loadedAppOpenAd = null
                listener.onAdDismissed()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                loadedAppOpenAd = null
                listener.onAdFailedToShow()
            }

            // Showing does not clear the ad; only dismissal or failure does.
            override fun onAdShowedFullScreenContent() {
                listener.onAdShowed()
            }

            override fun onAdClicked() {
                listener.onAdClicked()
            }
        }

        ad.show(activity)
    }
}
