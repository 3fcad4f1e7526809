/*
 * Describes an AppLovin banner ad unit whose pixel size is chosen from a size class instead of
 * being passed in. It can produce a copy with new show-rate and timeout options.
 */
package com.zenrolio.foundation.advertising.admob.adapter.applovin

import layout.AdSizeDp

import com.zenrolio.foundation.advertising.configuration.AdSizeClass
import com.zenrolio.foundation.advertising.configuration.AdUnitConfiguration
import com.zenrolio.foundation.advertising.configuration.AdUnitOptions
import com.zenrolio.foundation.advertising.configuration.AdUnitProvider

@AdUnitProvider(name = "AppLovin")
internal class AppLovinBannerAdUnitConfiguration @JvmOverloads constructor(
    adUnitId: String?,
    private val adSizeClass: AdSizeClass,
    adUnitOptions: AdUnitOptions? = AdUnitOptions.Default
) : AdUnitConfiguration(adUnitId, adUnitOptions) {

    override fun getId(): String = "AppLovin"

    /**
     * Only BANNER maps to 320x50; every other size class gets 728x90.
     */
    override fun getActualAdSize(): AdSizeDp = when (adSizeClass) {
        AdSizeClass.BANNER -> AdUnitConfiguration.ADSIZE_320x50
        else -> AdUnitConfiguration.ADSIZE_728x90
    }

    /**
     * Returns a fresh instance with the same ad unit id and size class and the options from
     * reconfigureWithOptions; this instance is not modified.
     */
    override fun reconfigureWithShowRate(showRate: Float, timeoutSeconds: Int): AdUnitConfiguration {
        return AppLovinBannerAdUnitConfiguration(
            adUnitId,
            adSizeClass,
            reconfigureWithOptions(showRate, timeoutSeconds)
        )
    }
}
