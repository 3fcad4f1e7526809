/*
 * An immutable bundle of per-unit settings, shared by a configuration and the copies its
 * reconfigure calls make. The three-argument constructor leaves the fixed size null.
 */
package com.zenrolio.foundation.advertising.configuration;

import layout.AdSizeDp;

/**
 * Name, show rate (0..1), soft timeout and an optional fixed size of an ad unit.
 */
public class AdUnitOptions {
    /**
     * AdUnitConfiguration uses this whenever it is given null options: no name, shown every time
     * (rate 1.0), a 30-second soft timeout and no fixed size.
     */
    public static final AdUnitOptions Default = new AdUnitOptions(null, 1.0f, 30);

    private final String name;
    private final float showRate;
    private final int softTimeoutSeconds;
    private final AdSizeDp fixedSizeDp;

    public AdUnitOptions(final String name, final float showRate, final int softTimeoutSeconds) {
        this(name, showRate, softTimeoutSeconds, null);
    }

    public AdUnitOptions(final String name, final float showRate, final int softTimeoutSeconds, final AdSizeDp fixedSizeDp) {
        this.name = name;
        this.showRate = showRate;
        this.softTimeoutSeconds = softTimeoutSeconds;
        this.fixedSizeDp = fixedSizeDp;
    }

    public String getName() {
        return name;
    }

    public float getShowRate() {
        return showRate;
    }

    public int getSoftTimeoutSeconds() {
        return softTimeoutSeconds;
    }

    public AdSizeDp getFixedSizeDp() {
        // Null means the unit has no fixed size.
        return fixedSizeDp;
    }
}
