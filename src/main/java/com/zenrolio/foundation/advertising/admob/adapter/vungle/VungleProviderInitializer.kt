/*
 * Registers an initialization task with AdProviderRegistry, passing false as its first argument.
 * When the registry runs that task with an activity, it adds an intent matcher for the Vungle ad
 * activity. It also links Vungle package prefixes to the Vungle banner configuration class.
 * Nothing Vungle-specific is set up in configure itself.
 */
package com.zenrolio.foundation.advertising.admob.adapter.vungle

import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.advertising.provider.InitializationTask
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.AdProviderRegistry
import com.zenrolio.foundation.android.ActivityIntentRegistry

internal class VungleProviderInitializer : AdProviderInitializer() {
    override fun configure(context: Context) {
        AdProviderRegistry.registerInitializer(false, object : InitializationTask {
            override suspend fun initialize(activity: Activity) {

                ActivityIntentRegistry.getInstance().addMatcher {
                    // Exact class-name match, unlike the prefix check used for Unity, so only this
                    // one activity is matched; a missing component compares unequal and gives
                    // false.
                    it.component?.className == "com.vungle.ads.internal.ui.VungleActivity"
                }

                // The OMID library prefix is listed together with the Vungle SDK prefix.
                AdProviderRegistry.registerPackagePrefixes(
                    VungleBannerAdUnitConfiguration::class.java,
                    "com.vungle.ads", "com.iab.omid.library.vungle"
                )
            }
        })
    }
}
