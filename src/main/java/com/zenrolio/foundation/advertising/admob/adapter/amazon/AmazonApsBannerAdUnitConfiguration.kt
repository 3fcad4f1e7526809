/*
 * Describes an Amazon APS banner ad unit whose size is supplied by the caller rather than derived.
 * It can produce a copy with new show-rate and timeout options.
 */
package com.zenrolio.foundation.advertising.admob.adapter.amazon

import layout.AdSizeDp

import com.zenrolio.foundation.advertising.configuration.AdUnitConfiguration
import com.zenrolio.foundation.advertising.configuration.AdUnitOptions
import com.zenrolio.foundation.advertising.configuration.AdUnitProvider

@AdUnitProvider(name = "AmazonAps")
internal class AmazonApsBannerAdUnitConfiguration(
    private val app: String,
    private val adSizeDp: AdSizeDp,
    options: AdUnitOptions = AdUnitOptions.Default,
) : AdUnitConfiguration(app, options) {

    /**
     * Returns the size given at construction unchanged.
     */
    override fun getActualAdSize(): AdSizeDp = adSizeDp

    override fun getId(): String = "AmazonAps"

    /**
     * Builds a new instance with the same app value and size but the options returned by
     * reconfigureWithOptions, leaving this instance unchanged.
     */
    override fun reconfigureWithShowRate(showRate: Float, timeoutSeconds: Int): AdUnitConfiguration =
        reconfigureWithOptions(showRate, timeoutSeconds).let {
            AmazonApsBannerAdUnitConfiguration(app, adSizeDp, it)
        }
}
