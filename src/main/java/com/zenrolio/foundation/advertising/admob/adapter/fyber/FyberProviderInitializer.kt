/*
 * Registers a deferred setup task for the Fyber SDK. When it runs, it ties the Fyber banner
 * configuration to two package prefixes. It then builds a consent handler that reads IAB TCF
 * values from the default shared preferences and pushes them to InneractiveAdManager. The handler
 * runs once at once and is then registered for later use. Last, the task adds an intent matcher
 * for Fyber's activity package.
 */
package com.zenrolio.foundation.advertising.admob.adapter.fyber

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.InitializationTask
import com.zenrolio.foundation.android.advertising.provider.AdProviderRegistry
import com.zenrolio.foundation.android.ActivityIntentRegistry
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import logging.Logger

class FyberProviderInitializer : AdProviderInitializer() {

    override fun configure(context: Context) {
        AdProviderRegistry.registerInitializer(
            false,
            object : InitializationTask {
                override suspend fun initialize(activity: Activity) {
                    AdProviderRegistry.registerPackagePrefixes(
                        FyberBannerAdUnitConfiguration::class.java,
                        "com.fyber.inneractive.sdk",
                        "com.fyber.marketplace.fairbid"
                    )

                    // Pass the stored IAB TCF consent state to the Fyber SDK
                    AdProviderRegistry.ConsentHandler {
                        // Any exception from reading preferences or calling the SDK is logged and
                        // swallowed, so a failing handler run does not abort the surrounding
                        // initialization task.
                        try {
                            val sharedPreferences: SharedPreferences =
                                PreferenceManager.getDefaultSharedPreferences(ApplicationDelegateBase.getInstance())
                            // -1 marks a missing key, so an absent value is handled like 0 and
                            // clears consent data. Only exactly 1 (GDPR applies) passes the user's
                            // stored choice for purpose 1 and the stored TC string on.
                            val gdprConsent = sharedPreferences.getInt("IABTCF_gdprApplies", -1)
                            val tcString = sharedPreferences.getString("IABTCF_TCString", null)
                            if (gdprConsent == 1) {
                                // Consent is true only when the purpose-consents string starts
                                // with '1'. For example, "1011" gives true, while "0111" or a
                                // missing key, read as empty, gives false.
                                InneractiveAdManager.setGdprConsent(
                                    sharedPreferences.getString("IABTCF_PurposeConsents", "").orEmpty().startsWith("1"))
                                // If the TC string key is absent, tcString is null and is passed
                                // to the SDK as null.
                                InneractiveAdManager.setGdprConsentString(tcString)
                            } else {
                                InneractiveAdManager.setGdprConsent(false)
                                InneractiveAdManager.clearGdprConsentData()
                            }
                        } catch (e: Exception) {
                            Logger.error(e)
                        }
                    }.also {
                        // Running the handler before registering it applies the currently stored
                        // consent right away. Registering it hands the same handler to the
                        // registry for later runs.
                        it.run()
                        AdProviderRegistry.registerConsentHandler(it)
                    }

                    // The matcher uses contains rather than equality, so any class name that
                    // includes this package matches. An intent with no component gives false.
                    ActivityIntentRegistry.getInstance().addMatcher { intent ->
                        intent.component?.className?.contains("com.fyber.inneractive.sdk.activities") ?: false
                    }
                }
            }
        )
    }
}
