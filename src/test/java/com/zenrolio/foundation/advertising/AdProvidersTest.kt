package com.zenrolio.foundation.advertising

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.startup.InitializationProvider
import com.zenrolio.foundation.advertising.admob.adapter.facebook.FacebookBannerAdUnitConfiguration
import com.zenrolio.foundation.advertising.admob.adapter.unity.UnityBannerAdUnitConfiguration
import com.zenrolio.foundation.android.ActivityIntentRegistry
import com.zenrolio.foundation.android.advertising.provider.AdProviderRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdProvidersTest {

    private fun intentFor(className: String) = Intent().setClassName("sk.dorvaro.ccalc", className)

    @Test
    fun appStartRunsEveryDeclaredInitializerWithTheFirstActivity() {
        // Robolectric installs no manifest provider by itself: this is what the system does at start
        Robolectric.setupContentProvider(InitializationProvider::class.java, "sk.dorvaro.ccalc.androidx-startup")
        var finished = false
        AdProviderRegistry.addInitializationFinishedListener { finished = true }
        Robolectric.buildActivity(Activity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(finished)
        assertEquals(listOf("com.unity3d.ads", "com.unity3d.services"),
            AdProviderRegistry.getPackagePrefixes(UnityBannerAdUnitConfiguration::class.java))
        assertEquals(listOf("com.facebook.ads"),
            AdProviderRegistry.getPackagePrefixes(FacebookBannerAdUnitConfiguration::class.java))
        val filters = ActivityIntentRegistry.getInstance()
        assertTrue(filters.isAllowed(intentFor("com.vungle.ads.internal.ui.VungleActivity")))
        assertTrue(filters.isAllowed(intentFor("com.inmobi.ads.rendering.InMobiAdActivity")))
        assertFalse(filters.isAllowed(intentFor("sk.dorvaro.ccalc.SettingsActivity")))
    }
}
