/*
 * Registers a deferred setup task for the InMobi SDK. When the registry runs the task with an
 * activity, it ties the InMobi banner configuration to the com.inmobi package prefix. It then adds
 * an intent matcher for InMobi's ad activity.
 */
package com.zenrolio.foundation.advertising.admob.adapter.inmobi

import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.InitializationTask
import com.zenrolio.foundation.android.advertising.provider.AdProviderRegistry
import com.zenrolio.foundation.android.ActivityIntentRegistry

class InMobiProviderInitializer : AdProviderInitializer() {
    override fun configure(context: Context) {
        AdProviderRegistry.registerInitializer(
            false,
            object : InitializationTask {
                override suspend fun initialize(activity: Activity) {
                    AdProviderRegistry.registerPackagePrefixes(
                        InMobiBannerAdUnitConfiguration::class.java,
                        "com.inmobi"
                    )
                    // The matcher needs exact class-name equality, and an intent without a
                    // component never matches.
                    ActivityIntentRegistry.getInstance()
                        .addMatcher { intent ->
                            "com.inmobi.ads.rendering.InMobiAdActivity" == intent.component?.className
                        }
                }
            }
        )
    }
}
