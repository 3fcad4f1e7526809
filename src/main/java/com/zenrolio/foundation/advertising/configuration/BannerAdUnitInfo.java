package com.zenrolio.foundation.advertising.configuration;

/**
 * The app's banner ad units: in-house ads on or off, and the AdMob mediation unit ids (none: no
 * AdMob mediation).
 */
public class BannerAdUnitInfo {
    private final boolean inHouseAdsEnabled;
    private final String bannerAdUnitId;
    private final String leaderboardAdUnitId;

    public BannerAdUnitInfo(final boolean inHouseAdsEnabled, final String bannerAdUnitId, final String leaderboardAdUnitId) {
        this.inHouseAdsEnabled = inHouseAdsEnabled;
        this.bannerAdUnitId = bannerAdUnitId;
        this.leaderboardAdUnitId = leaderboardAdUnitId;
    }

    public boolean inHouseAdsEnabled() {
        return inHouseAdsEnabled;
    }

    public boolean supportsAdmobMediation() {
        return bannerAdUnitId != null;
    }

    public String getAdMobMediatedBannerAdUnitId() {
        return bannerAdUnitId;
    }

    public String getAdMobMediatedLeaderboardAdUnitId() {
        return leaderboardAdUnitId;
    }
}
