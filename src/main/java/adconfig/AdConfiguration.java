package adconfig;

import com.zenrolio.foundation.advertising.configuration.IAdConfigurationVariant;

/**
 * An app's banner configuration: the waterfall for a window and the height its banner takes.
 */
public abstract class AdConfiguration implements IAdConfigurationVariant {
    /**
     * The banner height in pixels.
     */
    public abstract int getAdHeight();
}
