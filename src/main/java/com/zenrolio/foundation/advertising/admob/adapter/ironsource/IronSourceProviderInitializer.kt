package com.zenrolio.foundation.advertising.admob.adapter.ironsource

import A1.a_2
import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.c_2
import com.zenrolio.foundation.android.advertising.provider.f_2
import com.zenrolio.foundation.android.r_2
import com.ironsource.mediationsdk.IronSource

class IronSourceProviderInitializer : AdProviderInitializer() {

    val ZENROLIO_PACKAGE = "com.zenrolio.foundation"

    override fun configure(context: Context) {

        f_2.p(
            false,
            object : c_2 {
                override suspend fun initialize(activity: Activity) {
                    // Any class name containing the controller package matches. A missing
                    // component yields false rather than throwing.
                    r_2.e().d { intent ->
                        intent.component?.className?.contains("com.ironsource.sdk.controller") ?: false
                    }
                    f_2.q(
                        IronSourceBannerAdUnitConfiguration::class.java,
                        "com.ironsource",
                        "com.iab.omid.library.ironsrc"
                    )
                }
            }
        )

        f_2.f(
            object : f_2.b_2 {
                override fun onInitializationFinished() {
                    // Forward pause/resume of the app's own activities to IronSource
                    ApplicationDelegateBase.n().registerActivityLifecycleCallbacks(object : a_2() {
                        // This is the package of the application class: "com.example.app.App"
                        // gives "com.example.app". A name with no '.' makes substring throw.
                        val appClassName: String = ApplicationDelegateBase.n()::class.java.name.let {
                            it.substring(0, it.lastIndexOf('.'))
                        }

                        override fun onActivityResumed(activity: Activity) {
                            // Only the app's own activities, foundation activities or the c_2 type
                            // are forwarded. The test uses contains, not a prefix check, so the
                            // package may appear anywhere in the name.
                            if (activity::class.java.name.contains(appClassName) ||
                                activity::class.java.name.contains(ZENROLIO_PACKAGE) ||
                                activity is com.zenrolio.foundation.android.c_2
                            ) {
                                IronSource.onResume(activity)
                            }
                        }

                        override fun onActivityPaused(activity: Activity) {
                            // Must use the same filter as onActivityResumed, so that every
                            // activity forwarded on resume is also forwarded on pause.
                            if (activity::class.java.name.contains(appClassName) ||
                                activity::class.java.name.contains(ZENROLIO_PACKAGE) ||
                                activity is com.zenrolio.foundation.android.c_2
                            ) {
                                IronSource.onPause(activity)
                            }
                        }
                    })
                }
            }
        )
    }
}
