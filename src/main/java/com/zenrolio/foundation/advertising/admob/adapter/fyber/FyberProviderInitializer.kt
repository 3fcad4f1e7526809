package com.zenrolio.foundation.advertising.admob.adapter.fyber

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.k_2
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.advertising.provider.AdProviderInitializer
import com.zenrolio.foundation.android.advertising.provider.c_2
import com.zenrolio.foundation.android.advertising.provider.f_2
import com.zenrolio.foundation.android.r_2
import com.fyber.inneractive.sdk.external.InneractiveAdManager

class FyberProviderInitializer : AdProviderInitializer() {

    override fun configure(context: Context) {
        f_2.p(
            false,
            object : c_2 {
                override suspend fun initialize(activity: Activity) {
                    f_2.q(
                        FyberBannerAdUnitConfiguration::class.java,
                        "com.fyber.inneractive.sdk",
                        "com.fyber.marketplace.fairbid"
                    )

                    // Pass the stored IAB TCF consent state to the Fyber SDK
                    f_2.a_2 {
                        try {
                            val sharedPreferences: SharedPreferences =
                                k_2.c(ApplicationDelegateBase.n())
                            // -1 marks a missing key, so an absent value is handled like 0 and
                            // clears consent data. Only exactly 1 grants consent and passes the
                            // stored TC string on.
                            val gdprConsent = sharedPreferences.getInt("IABTCF_gdprApplies", -1)
                            val tcString = sharedPreferences.getString("IABTCF_TCString", "empty")
                            if (gdprConsent == 1) {
                                InneractiveAdManager.setGdprConsent(true)
                                InneractiveAdManager.setGdprConsentString(tcString)
                            } else {
                                InneractiveAdManager.setGdprConsent(false)
                                InneractiveAdManager.clearGdprConsentData()
                            }
                        } catch (e: Exception) {
                            // A failure while reading preferences or calling the SDK is handed on
                            // here and goes no further, so initialize still carries on to the
                            // lines below.
                            f2.c_2.d(e)
                        }
                    }.also {
                        it.a()
                        f_2.g(it)
                    }

                    // This is a substring match, so any activity whose name contains this package
                    // is caught. A null component gives false.
                    r_2.e().d { intent ->
                        intent.component?.className?.contains("com.fyber.inneractive.sdk.activities") ?: false
                    }
                }
            }
        )
    }
}
