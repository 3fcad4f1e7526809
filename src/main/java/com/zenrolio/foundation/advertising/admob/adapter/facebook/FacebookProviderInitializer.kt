/*
 * Registers a deferred setup task for the Facebook audience network. When the registry runs the
 * task with an activity, the task adds an intent matcher for one exact activity class name and
 * ties the Facebook banner configuration class to the SDK's package prefix. At configure time the
 * only work is handing the task to the registry.
 */
package com.zenrolio.foundation.advertising.admob.adapter.facebook

import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.InitializationTask
import com.zenrolio.foundation.android.advertising.provider.AdProviderRegistry
import com.zenrolio.foundation.android.ActivityIntentRegistry

class FacebookProviderInitializer : AdProviderInitializer() {
    override fun configure(context: Context) {
        AdProviderRegistry.registerInitializer(
            false,
            object : InitializationTask {
                override suspend fun initialize(activity: Activity) {
                    // The match needs exact equality of the full class name, and an intent with no
                    // component gives null, which never matches.
                    ActivityIntentRegistry.getInstance().addMatcher { intent ->
                        "com.facebook.ads.AudienceNetworkActivity" == intent.component?.className
                    }

                    AdProviderRegistry.registerPackagePrefixes(
                        FacebookBannerAdUnitConfiguration::class.java,
                        "com.facebook.ads"
                    )
                }
            }
        )
    }
}
