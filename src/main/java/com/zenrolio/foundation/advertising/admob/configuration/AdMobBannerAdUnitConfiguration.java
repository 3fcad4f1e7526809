/*
 * Describes an AdMob adaptive banner ad unit whose dp size is read straight from the AdMob size it
 * wraps. Each reconfiguration returns a new instance with the same unit id and size; only the
 * options change.
 */
package com.zenrolio.foundation.advertising.admob.configuration;

import layout.AdSizeDp;

import com.zenrolio.foundation.advertising.configuration.AdUnitConfiguration;
import com.zenrolio.foundation.advertising.configuration.AdUnitOptions;
import com.zenrolio.foundation.advertising.configuration.AdUnitProvider;
import com.zenrolio.foundation.advertising.configuration.MediatorAdUnitConfiguration;
import com.google.android.gms.ads.AdSize;

@AdUnitProvider(name = "AdMob")
public class AdMobBannerAdUnitConfiguration extends MediatorAdUnitConfiguration {

    private final AdSize adSize;

    public AdMobBannerAdUnitConfiguration(final String adUnitId, final AdSize adSize, final AdUnitOptions options) {
        super(adUnitId, options);
        this.adSize = adSize;
    }

    /**
     * Width and height are read from the AdMob size, so an adaptive size of 411 by 60 dp gives an
     * AdSizeDp of 411x60.
     */
    private AdSizeDp getAdSizeInDp() {
        return new AdSizeDp(adSize.getWidth(), adSize.getHeight());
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
        return "AdMob Adaptive Banner";
    }

    @Override
    public AdUnitConfiguration optimizedForSpace(final AdSizeDp windowSize) {
        // The options are resized to the stored ad size, not to the window size that is passed in.
        final AdSizeDp actualAdSize = getAdSizeInDp();

        return new AdMobBannerAdUnitConfiguration(
                getAdUnitId(),
                adSize,
                reconfigureWithSize(actualAdSize)
        );
    }

    @Override
    public MediatorAdUnitConfiguration reconfigureWithName(String name) {
        // Only the name changes; show rate, soft timeout and fixed dp size are copied from the
        // current options.
        final AdUnitOptions options = new AdUnitOptions(name, getShowRate(), getSoftTimeoutSeconds(), getFixedSizeDp());
        return new AdMobBannerAdUnitConfiguration(getAdUnitId(), adSize, options);
    }

    @Override
    public AdUnitConfiguration reconfigureWithShowRate(float showRate, int softTimeoutSeconds) {
        // Keeps the unit id and the adaptive size, and rebuilds the options with the new rate and
        // timeout.
        return new AdMobBannerAdUnitConfiguration(getAdUnitId(), adSize, reconfigureWithOptions(showRate, softTimeoutSeconds));
    }
}
