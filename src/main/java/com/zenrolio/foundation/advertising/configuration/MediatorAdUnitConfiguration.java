package com.zenrolio.foundation.advertising.configuration;

/**
 * An ad unit that mediates other networks itself and can be renamed.
 */
public abstract class MediatorAdUnitConfiguration extends AdUnitConfiguration {
    protected MediatorAdUnitConfiguration(final String adUnitId, final AdUnitOptions options) {
        super(adUnitId, options);
    }

    public abstract MediatorAdUnitConfiguration reconfigureWithName(String name);
}
