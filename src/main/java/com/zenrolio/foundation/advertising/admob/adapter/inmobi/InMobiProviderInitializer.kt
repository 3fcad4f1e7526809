package com.zenrolio.foundation.advertising.admob.adapter.inmobi

import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.c_2
import com.zenrolio.foundation.android.advertising.provider.f_2
import com.zenrolio.foundation.android.r_2

class InMobiProviderInitializer : AdProviderInitializer() {
    override fun configure(context: Context) {
        f_2.p(
            false,
            object : c_2 {
                override suspend fun initialize(activity: Activity) {
                    f_2.q(
                        InMobiBannerAdUnitConfiguration::class.java,
                        "com.inmobi"
                    )
                    // The full class name must match exactly, so no other InMobi activity is
                    // matched. An intent without a component never matches.
                    r_2.e()
                        .d { intent ->
                            "com.inmobi.ads.rendering.InMobiAdActivity" == intent.component?.className
                        }
                }
            }
        )
    }
}
