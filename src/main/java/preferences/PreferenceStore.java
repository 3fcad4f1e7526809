package preferences;

import com.zenrolio.foundation.android.ApplicationDelegateBase;

import java.util.Arrays;
import java.util.List;

/** The settings that the settings screen watches, kept in the app's storage. */
public final class PreferenceStore {

    public static final List<String> KEYS = Arrays.asList("keyboard_weight", "design", "currencies_on_screen",
            "edittext_decimal", "hide_rates", "show_graphs", "vibrate", "accu_rate", "child_webup_ecb",
            "russian_central_bank");

    private PreferenceStore() {}

    /** Stores the new value at once, so screens started from the change already read it. */
    public static void onPreferenceChanged(String key, Object value) {
        if (value instanceof Boolean) {
            ApplicationDelegateBase.getInstance().getStorage().getPreferences().edit().putBoolean(key, (Boolean) value).commit();
        } else {
            ApplicationDelegateBase.getInstance().getStorage().getPreferences().edit().putString(key, String.valueOf(value)).commit();
        }
    }
}
