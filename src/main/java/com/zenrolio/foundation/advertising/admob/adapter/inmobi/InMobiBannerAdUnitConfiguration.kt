package com.zenrolio.foundation.advertising.admob.adapter.inmobi

import b3.a_2
import com.zenrolio.foundation.advertising.configuration.AdUnitConfiguration
import com.zenrolio.foundation.advertising.configuration.AdUnitOptions
import com.zenrolio.foundation.advertising.configuration.AdUnitProvider

@AdUnitProvider(name = "InMobi")
class InMobiBannerAdUnitConfiguration(
    private val app: String,
    private val adSizeDp: a_2,
    options: AdUnitOptions = AdUnitOptions.Default
) : AdUnitConfiguration(app, options) {

    override fun getActualAdSize(): a_2 = adSizeDp

    override fun getId(): String = "InMobi"

    /**
     * Returns a fresh instance. App and ad size stay the same; only the options change, rebuilt
     * from the given show rate and timeout.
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
