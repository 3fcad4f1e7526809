package com.zenrolio.foundation.advertising.admob.adapter.vungle

import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.advertising.provider.ActivityInitializer
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.AdProviders
import com.zenrolio.foundation.android.IntentFilters

internal class VungleProviderInitializer : AdProviderInitializer() {
    override fun configure(context: Context) {
        AdProviders.addInitializer(false, object : ActivityInitializer {
            override suspend fun initialize(activity: Activity) {

                IntentFilters.getInstance().addFilter {
                    // Exact class-name match, not a prefix; a null component never equals the
                    // string, so such intents don't match.
                    it.component?.className == "com.vungle.ads.internal.ui.VungleActivity"
                }

                // The Vungle-specific OMID package is listed alongside the SDK's own.
                AdProviders.registerPackages(
                    VungleBannerAdUnitConfiguration::class.java,
                    "com.vungle.ads", "com.iab.omid.library.vungle"
                )
            }
        })
    }
}
