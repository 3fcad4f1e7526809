package configuration;

import android.content.res.Configuration;

import com.zenrolio.foundation.android.ApplicationDelegateBase;

import java.util.List;

/**
 * Settings read from the device. A device type given here (not null) wins over the screen's;
 * the options list is kept for the app and not read by the foundation.
 */
public class DefaultAppSettings implements AppSettings {

    private final Integer deviceType;

    public DefaultAppSettings(Integer deviceType, List<?> options) {
        this.deviceType = deviceType;
    }

    // A tablet from 600dp smallest width, a large phone from 640dp of height.
    @Override
    public int getDeviceType() {
        if (deviceType != null) {
            return deviceType;
        }
        Configuration configuration = ApplicationDelegateBase.getContext().getResources().getConfiguration();
        if (configuration.smallestScreenWidthDp >= 600) {
            return DEVICE_TABLET;
        }
        return Math.max(configuration.screenHeightDp, configuration.screenWidthDp) >= 640 ? DEVICE_LARGE_PHONE : DEVICE_PHONE;
    }
}
