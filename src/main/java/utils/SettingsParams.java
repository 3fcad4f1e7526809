package utils;

import analytics.EventParam;

/** A setting's value as an analytics parameter under the setting's key. */
public final class SettingsParams {

    private SettingsParams() {}

    public static EventParam param(String key, int value) {
        return EventParam.ofInt(key, value);
    }

    public static EventParam param(String key, boolean value) {
        return EventParam.ofBoolean(key, value);
    }
}
