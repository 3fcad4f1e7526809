/*
 * Describes an InMobi banner ad unit that holds the app string and a fixed size in dp. Its id is
 * the constant provider name.
 */
package com.zenrolio.foundation.advertising.admob.adapter.inmobi

import layout.AdSizeDp
import com.zenrolio.foundation.advertising.configuration.AdUnitConfiguration
import com.zenrolio.foundation.advertising.configuration.AdUnitOptions
import com.zenrolio.foundation.advertising.configuration.AdUnitProvider

@AdUnitProvider(name = "InMobi")
class InMobiBannerAdUnitConfiguration(
    private val app: String,
    private val adSizeDp: AdSizeDp,
    options: AdUnitOptions = AdUnitOptions.Default
) : AdUnitConfiguration(app, options) {

    override fun getActualAdSize(): AdSizeDp = adSizeDp

    override fun getId(): String = "InMobi"

    /**
     * Builds a new instance with the same app and size, plus options from the base class's
     * reconfigureWithOptions for the given show rate and timeout.
     */
    override fun reconfigureWithShowRate(
        showRate: Float,
        timeoutSeconds: Int
    ): AdUnitConfiguration = InMobiBannerAdUnitConfiguration(
        app,
        adSizeDp,
        reconfigureWithOptions(showRate, timeoutSeconds)
    )
}
