/*
 * Returns the banner waterfall for a given window size and slot kind; AdConfiguration implements
 * this.
 */
package com.zenrolio.foundation.advertising.configuration;

import layout.AdSizeDp;

public interface IAdConfigurationVariant {
    AdMediatorConfiguration getAdConfiguration(AdSizeDp windowSize, AdSizeClass adSizeClass);
}
