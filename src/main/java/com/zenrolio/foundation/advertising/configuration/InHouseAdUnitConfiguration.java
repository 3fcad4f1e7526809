/*
 * An in-house unit passes null as its network unit id, and getId always returns "InHouse". Its
 * size is the one given to the constructor. Reconfiguring the show rate builds a new instance that
 * keeps the size, the name and the fixed size.
 */
package com.zenrolio.foundation.advertising.configuration;

import layout.AdSizeDp;

/**
 * The app's own banner (cross promotion, upgrade) as a unit of the waterfall.
 */
@AdUnitProvider(name = "InHouse")
public class InHouseAdUnitConfiguration extends AdUnitConfiguration {
    private final AdSizeDp adSize;

    public InHouseAdUnitConfiguration(final AdSizeDp adSize) {
        this(adSize, AdUnitOptions.Default);
    }

    public InHouseAdUnitConfiguration(final AdSizeDp adSize, final AdUnitOptions options) {
        super(null, options);
        this.adSize = adSize;
    }

    @Override
    public String getId() {
        return "InHouse";
    }

    @Override
    public AdSizeDp getActualAdSize() {
        return adSize;
    }

    @Override
    public AdUnitConfiguration reconfigureWithShowRate(final float showRate, final int softTimeoutSeconds) {
        return new InHouseAdUnitConfiguration(adSize, reconfigureWithOptions(showRate, softTimeoutSeconds));
    }
}
