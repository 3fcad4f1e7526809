package com.zenrolio.foundation.advertising.admob.adapter.amazon

import android.app.Activity
import android.content.Context

import com.amazon.device.ads.AdRegistration
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.c_2
import com.zenrolio.foundation.android.advertising.provider.f_2
import com.zenrolio.foundation.android.r_2

class AmazonApsProviderInitializer : AdProviderInitializer() {

    override fun configure(context: Context) {
        f_2.p(false, object : c_2 {
            override suspend fun initialize(activity: Activity) {
                // Matches only Amazon's interstitial activity by its fully qualified class name,
                // so a renamed SDK class would no longer match.
                r_2.e().d { intent ->
                    intent.component?.className == "com.amazon.device.ads.DTBInterstitialActivity"
                }

                f_2.q(
                    AmazonApsBannerAdUnitConfiguration::class.java,
                    "com.amazon.device.ads", "com.amazon.aps.shared"
                )
            }
        })
    }

    companion object {
        @JvmStatic
        fun enableTesting() {
            // Testing and logging are enabled only when this check passes; otherwise the call does
            // nothing.
            if (c3.c_2.m().e()) {
                AdRegistration.enableTesting(true)
                AdRegistration.enableLogging(true)
            }
        }
    }
}
