/*
 * Configures an AdMob banner by holding its ad unit id, auto-refresh flag, collapsible placement
 * and refresh interval and passing them unchanged to an AdMobBannerAdView on each request. It also
 * reports the banner's height in px for a given px width, derived from the anchored adaptive size
 * for the current orientation.
 */
package com.zenrolio.foundation.advertising.admob.banner

import bannerad.BannerAdConfiguration
import bannerad.BannerAdView

import android.app.Activity
import android.content.Context
import android.content.res.Resources

import com.google.android.gms.ads.AdSize

import display.DpConverter
import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

public class AdMobBannerAdConfiguration(
    private val adUnitId: String,
    private val autoRefresh: Boolean = true,
    private val collapsiblePlacement: CollapsiblePlacement = CollapsiblePlacement.NONE,
    private val adRefreshInterval: Duration = 30.seconds
) : BannerAdConfiguration {

    @Suppress("DEPRECATION")
    override fun createBannerAdView(activity: Activity, context: Context, width: Int): BannerAdView =
        AdMobBannerAdView(context, adUnitId, autoRefresh, width, collapsiblePlacement, adRefreshInterval)

    @Suppress("DEPRECATION")
    override fun getAdHeight(context: Context, width: Int): Int {
        // The adaptive size is requested in dp and converted back to px.
        val dpWidth = DpConverter.pxToDp(width.toFloat(), Resources.getSystem().displayMetrics).roundToInt()
        val adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, dpWidth)
        return DpConverter.dpToPx(adSize.height.toFloat(), Resources.getSystem().displayMetrics).roundToInt()
    }

    /**
     * Each placement carries a lowercase string value, and NONE is the default, so a banner is not
     * collapsible unless asked.
     */
    public enum class CollapsiblePlacement(public val value: String) {
        NONE("none"),
        TOP("top"),
        BOTTOM("bottom")
    }
}
