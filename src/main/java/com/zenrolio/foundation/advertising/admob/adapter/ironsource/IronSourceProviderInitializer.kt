/*
 * Connects the IronSource SDK to the ad provider setup in two stages. A deferred task, run with an
 * activity, adds an intent matcher for IronSource controller activities and ties the IronSource
 * banner configuration to two package prefixes. Separately, once the registry reports that
 * provider initialization has finished, an activity-lifecycle callback is registered on the
 * application. That callback forwards resume and pause of selected activities to IronSource.
 */
package com.zenrolio.foundation.advertising.admob.adapter.ironsource

import callbacks.ActivityLifecycleCallbacksAdapter
import android.app.Activity
import android.content.Context
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.InitializationTask
import com.zenrolio.foundation.android.advertising.provider.AdProviderRegistry
import com.zenrolio.foundation.android.ActivityIntentRegistry
import com.ironsource.mediationsdk.IronSource

class IronSourceProviderInitializer : AdProviderInitializer() {

    /**
     * This is a public, non-constant property, used as a substring test on activity class names in
     * the lifecycle callback.
     */
    val ZENROLIO_PACKAGE = "com.zenrolio.foundation"

    override fun configure(context: Context) {

        AdProviderRegistry.registerInitializer(
            false,
            object : InitializationTask {
                override suspend fun initialize(activity: Activity) {
                    // The matcher uses contains, so any class name that includes the controller
                    // package matches. An intent without a component gives false.
                    ActivityIntentRegistry.getInstance().addMatcher { intent ->
                        intent.component?.className?.contains("com.ironsource.sdk.controller") ?: false
                    }
                    AdProviderRegistry.registerPackagePrefixes(
                        IronSourceBannerAdUnitConfiguration::class.java,
                        "com.ironsource",
                        "com.iab.omid.library.ironsrc"
                    )
                }
            }
        )

        AdProviderRegistry.addInitializationFinishedListener(
            object : AdProviderRegistry.InitializationFinishedListener {
                // The callback is registered on the application, so from then on it sees
                // activities across the whole process. Activities that were already resumed before
                // this point are not reported after the fact.
                override fun onInitializationFinished() {
                    // Forward pause/resume of the app's own activities to IronSource
                    ApplicationDelegateBase.getInstance().registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacksAdapter() {
                        // Takes the package from the application class's fully qualified name by
                        // cutting at the last dot. For example, com.example.app.MyApp gives
                        // com.example.app. A name with no dot makes lastIndexOf return -1, and
                        // substring then throws.
                        val appPackageName: String = ApplicationDelegateBase.getInstance()::class.java.name.let {
                            it.substring(0, it.lastIndexOf('.'))
                        }

                        override fun onActivityResumed(activity: Activity) {
                            // Only the app's own activities, foundation activities or BaseActivity
                            // are forwarded. The test uses contains, not a prefix check, so the
                            // package may appear anywhere in the name.
                            if (activity::class.java.name.contains(appPackageName) ||
                                activity::class.java.name.contains(ZENROLIO_PACKAGE) ||
                                activity is com.zenrolio.foundation.android.BaseActivity
                            ) {
                                IronSource.onResume(activity)
                            }
                        }

                        // Uses the same three-way test as onActivityResumed, so each activity
                        // forwarded on resume is also forwarded on pause.
                        override fun onActivityPaused(activity: Activity) {
                            if (activity::class.java.name.contains(appPackageName) ||
                                activity::class.java.name.contains(ZENROLIO_PACKAGE) ||
                                activity is com.zenrolio.foundation.android.BaseActivity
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
