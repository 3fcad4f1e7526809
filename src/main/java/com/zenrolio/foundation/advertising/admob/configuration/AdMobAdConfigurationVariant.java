/*
 * Builds the ordered list of ad units that a mediator tries for one placement. An in-house 320x50
 * unit comes first, but only when in-house ads are enabled and the placement is a banner. An AdMob
 * mediated adaptive banner follows when the unit info supports AdMob mediation. The list and the
 * refresh interval go into a new mediator configuration; if neither condition holds, the list is
 * empty.
 */
package com.zenrolio.foundation.advertising.admob.configuration;

import android.content.Context;
import android.util.DisplayMetrics;

import layout.AdSizeDp;

import com.zenrolio.foundation.advertising.configuration.AdMediatorConfiguration;
import com.zenrolio.foundation.advertising.configuration.AdSizeClass;
import com.zenrolio.foundation.advertising.configuration.AdUnitConfiguration;
import com.zenrolio.foundation.advertising.configuration.AdUnitOptions;
import com.zenrolio.foundation.advertising.configuration.BannerAdUnitInfo;
import com.zenrolio.foundation.advertising.configuration.IAdConfigurationVariant;
import com.zenrolio.foundation.advertising.configuration.InHouseAdUnitConfiguration;
import com.zenrolio.foundation.android.ApplicationDelegateBase;
import com.google.android.gms.ads.AdSize;

import display.DisplayUtils;

import java.util.LinkedList;
import java.util.List;

public class AdMobAdConfigurationVariant implements IAdConfigurationVariant {
    private final BannerAdUnitInfo adUnitInfo;
    private final int adRefreshIntervalSeconds;

    public AdMobAdConfigurationVariant(final BannerAdUnitInfo adUnitInfo, final int adRefreshIntervalSeconds) {
        this.adUnitInfo = adUnitInfo;
        this.adRefreshIntervalSeconds = adRefreshIntervalSeconds;
    }

    @Override
    public AdMediatorConfiguration getAdConfiguration(final AdSizeDp windowSize, final AdSizeClass adSizeClass) {
        final List<AdUnitConfiguration> adUnits = new LinkedList<>();

        if (adUnitInfo.inHouseAdsEnabled() && adSizeClass == AdSizeClass.BANNER) {
            adUnits.add(new InHouseAdUnitConfiguration(AdUnitConfiguration.ADSIZE_320x50));
        }

        if (adUnitInfo.supportsAdmobMediation()) {

            // Leaderboard placements use the leaderboard unit id, and every other size class uses
            // the banner unit id.
            final String adUnitId = adSizeClass == AdSizeClass.LEADERBOARD ? adUnitInfo.getAdMobMediatedLeaderboardAdUnitId() : adUnitInfo.getAdMobMediatedBannerAdUnitId();

            Context context = ApplicationDelegateBase.getContext();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // The size comes from the full screen width in dp, not from the window size passed in.
            int screenWidthDp = DisplayUtils.pixelsToDp(displayMetrics.widthPixels);
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, screenWidthDp);

            // Named "AdMobWaterfall", shown at rate 1.0 with a 30-second soft timeout.
            adUnits.add(new AdMobBannerAdUnitConfiguration(adUnitId, adSize, new AdUnitOptions("AdMobWaterfall", 1.0f, 30)));

        }

        return new AdMediatorConfiguration(adUnits, adRefreshIntervalSeconds);
    }
}
