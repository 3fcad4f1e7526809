package com.zenrolio.foundation.advertising.admob.adapter.applovin

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.applovin.sdk.AppLovinSdk
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.c_2
import com.zenrolio.foundation.android.advertising.provider.f_2
import com.zenrolio.foundation.android.r_2
import com.zenrolio.foundation.android.h_2

class AppLovinProviderInitializer : AdProviderInitializer() {

    override fun configure(context: Context) {
        f_2.p(false, object : c_2 {
            override suspend fun initialize(activity: Activity) {
                r_2.e().d(object : h_2 {
                    override fun shouldAllow(intent: Intent): Boolean {
                        // An intent with no component never matches here and falls through to the
                        // stack-trace checks.
                        if (intent.component?.className == "com.applovin.adview.AppLovinFullscreenActivity") {
                            return true
                        }

                        // Allow launches that come from a click handled by the AppLovin ad service
                        val stackTrace = Thread.currentThread().stackTrace
                        return I2.h_2.c(
                            stackTrace, "com.applovin.impl.sdk.AppLovinAdServiceImpl", "trackAndLaunchClick"
                        )
                                || I2.h_2.c(
                            stackTrace,
                            "com.applovin.impl.sdk.AppLovinAdServiceImpl",
                            "trackAndLaunchVideoClick"
                        )
                    }
                })

                f_2.q(
                    AppLovinBannerAdUnitConfiguration::class.java,
                    "com.iab.omid.library.applovin", "com.applovin.mediation",
                    "com.applovin.mediation.ads", "com.applovin.sdk", "com.applovin.adview"
                )
            }
        })

        f_2.f(object : f_2.b_2 {
            override fun onInitializationFinished() {
                // Settings apply only if the SDK is already initialized; otherwise nothing is
                // changed and nothing is retried.
                AppLovinSdk.getInstance(ApplicationDelegateBase.n()).takeIf { it.isInitialized }
                    ?.apply {
                        // Sound is muted in every build, whatever the result of the check below.
                        settings.isMuted = true
                        // Verbose logging is only switched off here, never switched on; when the
                        // check passes, the SDK setting is left as it is.
                        if (c3.c_2.m().e().not()) {
                            settings.setVerboseLogging(false)
                        }
                    }
            }
        })
    }
}
