/*
 * Describes a Unity banner ad unit for one app and a fixed size, reporting the id "Unity" and the
 * size it was built with; reconfiguring builds a new instance instead of changing this one.
 */
package com.zenrolio.foundation.advertising.admob.adapter.unity

import layout.AdSizeDp
import com.zenrolio.foundation.advertising.configuration.AdUnitConfiguration
import com.zenrolio.foundation.advertising.configuration.AdUnitOptions
import com.zenrolio.foundation.advertising.configuration.AdUnitProvider

@AdUnitProvider(name = "Unity")
internal class UnityBannerAdUnitConfiguration(
    private val app: String,
    private val adSizeDp: AdSizeDp,
    options: AdUnitOptions = AdUnitOptions.Default,
) : AdUnitConfiguration(app, options) {
    override fun getId() = "Unity"
    override fun getActualAdSize() = adSizeDp

    /**
     * Keeps app and size and swaps only the options, taking whatever reconfigureWithOptions
     * derives from showRate and timeoutSeconds.
     */
    override fun reconfigureWithShowRate(
        showRate: Float,
        timeoutSeconds: Int
    ): AdUnitConfiguration = UnityBannerAdUnitConfiguration(
        app,
        adSizeDp,
        reconfigureWithOptions(showRate, timeoutSeconds)
    )
}
