/*
 * Registers an initialization task that runs with an activity. The task adds an
 * ActivityIntentRegistry matcher that admits Amazon's interstitial activity. It then links the
 * Amazon package prefixes to the Amazon banner configuration class. The companion's enableTesting
 * turns on Amazon SDK test mode and logging, but only in debug mode.
 */
package com.zenrolio.foundation.advertising.admob.adapter.amazon

import android.app.Activity
import android.content.Context

import com.amazon.device.ads.AdRegistration
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.InitializationTask
import com.zenrolio.foundation.android.advertising.provider.AdProviderRegistry
import com.zenrolio.foundation.android.ActivityIntentRegistry
import platform.PlatformServices

class AmazonApsProviderInitializer : AdProviderInitializer() {

    override fun configure(context: Context) {
        AdProviderRegistry.registerInitializer(false, object : InitializationTask {
            override suspend fun initialize(activity: Activity) {
                // The matcher accepts an intent only when its explicit component is that class; an
                // intent with no component yields null and is not matched.
                ActivityIntentRegistry.getInstance().addMatcher { intent ->
                    intent.component?.className == "com.amazon.device.ads.DTBInterstitialActivity"
                }

                AdProviderRegistry.registerPackagePrefixes(
                    AmazonApsBannerAdUnitConfiguration::class.java,
                    "com.amazon.device.ads", "com.amazon.aps.shared"
                )
            }
        })
    }

    companion object {
        @JvmStatic
        fun enableTesting() {
            // Outside debug mode this call does nothing, so it can stay in release builds without
            // effect.
            if (PlatformServices.getInstance().isDebugMode()) {
                AdRegistration.enableTesting(true)
                AdRegistration.enableLogging(true)
            }
        }
    }
}
