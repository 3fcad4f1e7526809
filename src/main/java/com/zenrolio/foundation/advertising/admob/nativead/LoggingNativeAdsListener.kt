/*
 * Logs AdMob native ad callbacks as analytics events tagged with the ad unit id, then lets
 * AdListener run its own handling. Clicks, closes, impressions and opens also carry a placement,
 * which is empty unless a subclass overrides it.
 */
package com.zenrolio.foundation.advertising.admob.nativead

import logging.AnalyticsTracker

import adevents.AdEvents

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

internal open class LoggingNativeAdsListener(
    private val logger: AnalyticsTracker,
    private val adUnitId: String
) : AdListener() {
    protected open val placement: String = ""

    override fun onAdClicked() {
        logger.log(AdEvents.adClicked(adUnitId, placement))
        super.onAdClicked()
    }

    override fun onAdClosed() {
        logger.log(AdEvents.adClosed(adUnitId, placement))
        super.onAdClosed()
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        // The failure event records only the ad unit id, not the error passed in.
        logger.log(AdEvents.adFailedToLoad(adUnitId))
        super.onAdFailedToLoad(adError)
    }

    /**
     * This is not an AdListener callback, so the SDK never invokes it; the owner must call it when
     * issuing a load.
     */
    fun onAdRequested() {
        logger.log(AdEvents.adRequested(adUnitId))
    }

    override fun onAdImpression() {
        logger.log(AdEvents.adImpression(adUnitId, placement))
        super.onAdImpression()
    }

    override fun onAdLoaded() {
        logger.log(AdEvents.adLoaded(adUnitId))
        super.onAdLoaded()
    }

    override fun onAdOpened() {
        logger.log(AdEvents.adOpened(adUnitId, placement))
        super.onAdOpened()
    }
}
