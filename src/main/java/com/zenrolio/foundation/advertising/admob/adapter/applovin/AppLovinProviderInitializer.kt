/*
 * Hooks AppLovin into provider setup in two stages. First, an initialization task runs with an
 * activity. It adds an intent matcher that admits AppLovin's fullscreen activity, or any launch
 * made while AppLovin's click-tracking methods are on the current thread's stack. It then links
 * AppLovin package prefixes to the AppLovin banner configuration. Second, a listener runs once
 * provider initialization finishes. If the SDK reports itself initialized, the listener mutes it
 * and, outside debug mode, turns verbose logging off.
 */
package com.zenrolio.foundation.advertising.admob.adapter.applovin

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.applovin.sdk.AppLovinSdk
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.InitializationTask
import com.zenrolio.foundation.android.advertising.provider.AdProviderRegistry
import com.zenrolio.foundation.android.ActivityIntentRegistry
import com.zenrolio.foundation.android.IntentMatcher
import platform.PlatformServices
import stacktrace.StackTraces

class AppLovinProviderInitializer : AdProviderInitializer() {

    override fun configure(context: Context) {
        AdProviderRegistry.registerInitializer(false, object : InitializationTask {
            override suspend fun initialize(activity: Activity) {
                ActivityIntentRegistry.getInstance().addMatcher(object : IntentMatcher {
                    override fun shouldAllow(intent: Intent): Boolean {
                        // The explicit component check runs first; intents with no component fall
                        // through to the stack test.
                        if (intent.component?.className == "com.applovin.adview.AppLovinFullscreenActivity") {
                            return true
                        }

                        // Allow launches that come from a click handled by the AppLovin ad service
                        val stackTrace = Thread.currentThread().stackTrace
                        // Only the current thread's stack is read, so a click is recognised only
                        // when the launch happens synchronously inside trackAndLaunchClick or
                        // trackAndLaunchVideoClick.
                        return StackTraces.hasFrame(
                            stackTrace, "com.applovin.impl.sdk.AppLovinAdServiceImpl", "trackAndLaunchClick"
                        )
                                || StackTraces.hasFrame(
                            stackTrace,
                            "com.applovin.impl.sdk.AppLovinAdServiceImpl",
                            "trackAndLaunchVideoClick"
                        )
                    }
                })

                AdProviderRegistry.registerPackagePrefixes(
                    AppLovinBannerAdUnitConfiguration::class.java,
                    "com.iab.omid.library.applovin", "com.applovin.mediation",
                    "com.applovin.mediation.ads", "com.applovin.sdk", "com.applovin.adview"
                )
            }
        })

        AdProviderRegistry.addInitializationFinishedListener(object : AdProviderRegistry.InitializationFinishedListener {
            override fun onInitializationFinished() {
                // takeIf skips all settings when the SDK is not yet initialized, and this listener
                // does not try again.
                AppLovinSdk.getInstance(ApplicationDelegateBase.getInstance()).takeIf { it.isInitialized }
                    ?.apply {
                        settings.isMuted = true
                        if (PlatformServices.getInstance().isDebugMode().not()) {
                            // In debug mode verbose logging is left as it was.
                            settings.setVerboseLogging(false)
                        }
                    }
            }
        })
    }
}
