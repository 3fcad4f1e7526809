/*
 * Supplies AdMob interstitials to the shared interstitial configuration, passing the ad unit id,
 * poststitial flag, frequency cap (60 seconds by default) and expiry (3000 seconds by default) to
 * InterstitialAdConfiguration. createAdUnit then builds one AdMobInterstitialAdUnit from the
 * caller's activity, execution context and bid coordinator.
 */
package com.zenrolio.foundation.advertising.admob.interstitial

import android.app.Activity

import com.zenrolio.foundation.advertising.IAdExecutionContext
import com.zenrolio.foundation.advertising.provider.content.InterstitialAdUnit
import com.zenrolio.foundation.android.advertising.integration.interstitial.InterstitialAdConfiguration

import bidding.BidCoordinator

public class AdMobInterstitialAdConfiguration @JvmOverloads constructor(
    adUnitId: String,
    isPoststitial: Boolean,
    frequencyCapSeconds: Int = 60,
    expireSeconds: Int = 3000
) : InterstitialAdConfiguration(adUnitId, isPoststitial, frequencyCapSeconds, expireSeconds) {
    override fun createAdUnit(
        activity: Activity,
        adExecutionContext: IAdExecutionContext,
        bidCoordinator: BidCoordinator
    ): InterstitialAdUnit = AdMobInterstitialAdUnit(
        activity, adExecutionContext, bidCoordinator, adUnitId, isPoststitial
    )
}
