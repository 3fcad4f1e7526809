package com.zenrolio.foundation.advertising.configuration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The ad network that serves an ad unit configuration, read by AdUnitConfiguration.getProviderName.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdUnitProvider {
    String name();
}
