/*
 * Top-level AdMob banner configuration that holds the banner unit info and a refresh interval,
 * which is 30 seconds unless one is given. Each request for a mediator configuration is passed to
 * a newly built variant, while the ad height is computed directly from the device screen.
 */
package com.zenrolio.foundation.advertising.admob.configuration;

import adconfig.AdConfiguration;

import android.content.Context;
import android.util.DisplayMetrics;

import layout.AdSizeDp;

import com.zenrolio.foundation.advertising.configuration.AdMediatorConfiguration;
import com.zenrolio.foundation.advertising.configuration.AdSizeClass;
import com.zenrolio.foundation.advertising.configuration.BannerAdUnitInfo;
import com.zenrolio.foundation.android.ApplicationDelegateBase;
import com.google.android.gms.ads.AdSize;

import display.DisplayUtils;

public class AdMobAdConfiguration extends AdConfiguration {
    private final static int DEFAULT_REFRESH_INTERVAL_SECONDS = 30;

    private final BannerAdUnitInfo adUnitInfo;
    private final int adRefreshIntervalSeconds;

    public AdMobAdConfiguration(final BannerAdUnitInfo adUnitInfo) {
        this(adUnitInfo, DEFAULT_REFRESH_INTERVAL_SECONDS);
    }

    @Override
    public AdMediatorConfiguration getAdConfiguration(final AdSizeDp windowSize, final AdSizeClass adSizeClass) {
        // A new variant is built on every call, so each result reflects the screen at the moment
        // of the call.
        return new AdMobAdConfigurationVariant(adUnitInfo, adRefreshIntervalSeconds).getAdConfiguration(windowSize, adSizeClass);
    }

    @Override
    public int getAdHeight() {
        // Converts the screen width from pixels to dp and asks AdMob for the anchored adaptive
        // banner size at that width in the current orientation. It then converts that size's dp
        // height back to pixels.
        Context context = ApplicationDelegateBase.getContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidthDp = DisplayUtils.pixelsToDp(displayMetrics.widthPixels);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, screenWidthDp);

        return DisplayUtils.dpToPixels(adSize.getHeight());
    }

    public AdMobAdConfiguration(final BannerAdUnitInfo adUnitInfo, final int adRefreshIntervalSeconds) {
        this.adUnitInfo = adUnitInfo;
        this.adRefreshIntervalSeconds = adRefreshIntervalSeconds;
    }
}
