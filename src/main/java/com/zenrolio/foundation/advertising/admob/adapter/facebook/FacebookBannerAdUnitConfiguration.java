/*
 * Describes a Facebook banner ad unit by its ad unit id, a size choice and options, and maps that
 * choice to a dp size and a readable id. Instances are not changed after construction:
 * reconfiguring for a new show rate builds a fresh instance with the same id and size. The
 * constructor rejects a null size, so every method can switch on it.
 */
package com.zenrolio.foundation.advertising.admob.adapter.facebook;

import layout.AdSizeDp;

import com.zenrolio.foundation.advertising.configuration.AdUnitConfiguration;
import com.zenrolio.foundation.advertising.configuration.AdUnitOptions;
import com.zenrolio.foundation.advertising.configuration.AdUnitProvider;

@AdUnitProvider(name = "Facebook")
public class FacebookBannerAdUnitConfiguration extends AdUnitConfiguration {

    /**
     * One of the four size choices; never null once construction succeeds.
     */
    private final AdSize adSize;

    public FacebookBannerAdUnitConfiguration(final String adUnitId, final AdSize adSize) {
        // Uses the default options; the three-argument constructor below does the null check.
        this(adUnitId, adSize, AdUnitOptions.Default);
    }

    /**
     * BannerHeight50 shares the 320x50 size with Banner320x50, and BannerHeight90 maps to 600x90.
     * BannerInterstitial falls to the default branch and yields null.
     */
    private AdSizeDp getAdSizeInDp() {

        switch (adSize) {
            case Banner320x50:
                return ADSIZE_320x50;
            case BannerHeight50:
                return ADSIZE_320x50;
            case BannerHeight90:
                return ADSIZE_600x90;
            default:
                return null;
        }
    }

    /**
     * Chooses by height alone: a space 100 dp tall gives BannerHeight90 and one 60 dp tall gives
     * BannerHeight50. It never returns Banner320x50 or BannerInterstitial.
     */
    public static AdSize selectBestSize(AdSizeDp size) {
        if (size.height >= 90) {
            return AdSize.BannerHeight90;
        } else {
            return AdSize.BannerHeight50;
        }
    }

    @Override
    public AdSizeDp getActualAdSize() {
        return getAdSizeInDp();
    }

    public AdSize getAdSize() {
        return adSize;
    }

    @Override
    public String getId() {
        if (adSize == AdSize.Banner320x50) {
            return "Facebook ad 320x50";
        } else if (adSize == AdSize.BannerHeight50) {
            return "Facebook ad Height 50";
        } else if (adSize == AdSize.BannerHeight90) {
            return "Facebook ad Height 90";
        } else if (adSize == AdSize.BannerInterstitial) {
            return "Facebook ad Interstitial";
        } else {
            return "Facebook Unknown";
        }
    }

    @Override
    public AdUnitConfiguration reconfigureWithShowRate(float showRate, int softTimeoutSeconds) {
        // Only the options change; the unit id and size carry over unchanged.
        return new FacebookBannerAdUnitConfiguration(getAdUnitId(), adSize, reconfigureWithOptions(showRate, softTimeoutSeconds));
    }

    public FacebookBannerAdUnitConfiguration(final String adUnitId, AdSize adSize, final AdUnitOptions options) {
        super(adUnitId, options);
        if (adSize == null) {
            throw new UnsupportedOperationException("Cannot have null ad size");
        }

        this.adSize = adSize;
    }

    public enum AdSize {
        Banner320x50,
        BannerHeight50,
        BannerHeight90,
        BannerInterstitial
    }
}
