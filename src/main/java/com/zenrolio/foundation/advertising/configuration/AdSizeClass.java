package com.zenrolio.foundation.advertising.configuration;

/**
 * The kind of banner slot a configuration is built for.
 */
public enum AdSizeClass {
    BANNER,
    LEADERBOARD
}
