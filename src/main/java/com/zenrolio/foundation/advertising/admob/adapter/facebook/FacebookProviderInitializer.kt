package com.zenrolio.foundation.advertising.admob.adapter.facebook

import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.c_2
import com.zenrolio.foundation.android.advertising.provider.f_2
import com.zenrolio.foundation.android.r_2

class FacebookProviderInitializer : AdProviderInitializer() {
    override fun configure(context: Context) {
        f_2.p(
            false,
            object : c_2 {
                override suspend fun initialize(activity: Activity) {
                    // Only an exact match on this activity class name counts. An intent with no
                    // component never matches, because null is never equal to the string literal.
                    r_2.e().d { intent ->
                        "com.facebook.ads.AudienceNetworkActivity" == intent.component?.className
                    }

                    f_2.q(
                        FacebookBannerAdUnitConfiguration::class.java,
                        "com.facebook.ads"
                    )
                }
            }
        )
    }
}
