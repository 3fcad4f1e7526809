/*
 * Registers an initialization task with AdProviderRegistry, passing false as its first argument.
 * When the registry runs that task with an activity, it adds an intent matcher for Unity ad
 * activities. It also links the Unity SDK package prefixes to the Unity banner configuration
 * class. Nothing Unity-specific is set up in configure itself.
 */
package com.zenrolio.foundation.advertising.admob.adapter.unity

import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.advertising.provider.InitializationTask
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.AdProviderRegistry
import com.zenrolio.foundation.android.ActivityIntentRegistry

internal class UnityProviderInitializer : AdProviderInitializer() {
    override fun configure(context: Context) {
        AdProviderRegistry.registerInitializer(false, object : InitializationTask {
            override suspend fun initialize(activity: Activity) {
                ActivityIntentRegistry.getInstance().addMatcher {
                    // Matches on a class-name prefix, so any activity under that package counts;
                    // an intent with no component or class name gives false.
                    it.component?.className?.startsWith("com.unity3d.services.ads.adunit") == true
                }

                AdProviderRegistry.registerPackagePrefixes(
                    UnityBannerAdUnitConfiguration::class.java,
                    "com.unity3d.ads",
                    "com.unity3d.services",
                )
            }
        })
    }
}
