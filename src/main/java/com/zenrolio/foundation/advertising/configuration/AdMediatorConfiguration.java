package com.zenrolio.foundation.advertising.configuration;

import java.util.List;

/**
 * A banner waterfall: the ad units in the order they are tried, and the refresh interval.
 */
public class AdMediatorConfiguration {
    private final List<AdUnitConfiguration> adUnits;
    private final int refreshIntervalSeconds;

    public AdMediatorConfiguration(final List<AdUnitConfiguration> adUnits, final int refreshIntervalSeconds) {
        this.adUnits = adUnits;
        this.refreshIntervalSeconds = refreshIntervalSeconds;
    }

    public List<AdUnitConfiguration> getAdUnits() {
        return adUnits;
    }

    public int getRefreshIntervalSeconds() {
        return refreshIntervalSeconds;
    }
}
