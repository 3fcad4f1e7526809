/*
 * Base of one waterfall unit. Its unit id and options are fixed at construction, and each
 * reconfigure call returns a new object instead of changing this one. Subclasses supply the id,
 * the actual size and how to rebuild themselves. The two protected helpers copy the current
 * options and replace one part of them. getProviderName reads the network name from a class's
 * annotation at runtime.
 */
package com.zenrolio.foundation.advertising.configuration;

import layout.AdSizeDp;

/**
 * One ad unit of a banner waterfall: the network's unit id, its size and its options.
 */
public abstract class AdUnitConfiguration {
    /**
     * The sizes are width by height in dp.
     */
    public static final AdSizeDp ADSIZE_320x50 = new AdSizeDp(320, 50);
    public static final AdSizeDp ADSIZE_728x90 = new AdSizeDp(728, 90);
    public static final AdSizeDp ADSIZE_600x90 = new AdSizeDp(600, 90);

    private final String adUnitId;
    private final AdUnitOptions options;

    protected AdUnitConfiguration(final String adUnitId, final AdUnitOptions options) {
        this.adUnitId = adUnitId;
        // Null options fall back to Default, so the getters below never dereference null. With
        // Default, a unit has no name, a show rate of 1.0 and a 30-second soft timeout.
        this.options = options != null ? options : AdUnitOptions.Default;
    }

    public abstract String getId();

    public abstract AdSizeDp getActualAdSize();

    public abstract AdUnitConfiguration reconfigureWithShowRate(float showRate, int softTimeoutSeconds);

    /**
     * A configuration fitted to the space the window leaves; by default this one.
     */
    public AdUnitConfiguration optimizedForSpace(final AdSizeDp windowSize) {
        return this;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getName() {
        return options.getName();
    }

    public float getShowRate() {
        return options.getShowRate();
    }

    public int getSoftTimeoutSeconds() {
        return options.getSoftTimeoutSeconds();
    }

    public AdSizeDp getFixedSizeDp() {
        return options.getFixedSizeDp();
    }

    protected AdUnitOptions reconfigureWithOptions(final float showRate, final int softTimeoutSeconds) {
        // Keeps the name and fixed size and replaces the other two values. For example, Default
        // reconfigured with 0.5f and 10 gives no name, a show rate of 0.5, a 10-second timeout and
        // no fixed size.
        return new AdUnitOptions(getName(), showRate, softTimeoutSeconds, getFixedSizeDp());
    }

    protected AdUnitOptions reconfigureWithSize(final AdSizeDp fixedSizeDp) {
        return new AdUnitOptions(getName(), getShowRate(), getSoftTimeoutSeconds(), fixedSizeDp);
    }

    /**
     * The network named by the class's @AdUnitProvider, or null without one.
     */
    public static String getProviderName(final Class<? extends AdUnitConfiguration> configurationClass) {
        // This works only because AdUnitProvider has runtime retention. The annotation is not
        // @Inherited, so a subclass of an annotated class that lacks its own annotation yields
        // null.
        final AdUnitProvider provider = configurationClass.getAnnotation(AdUnitProvider.class);
        return provider != null ? provider.name() : null;
    }
}
