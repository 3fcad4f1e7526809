/*
 * Static getters and setters over the shared preferences of the app's storage, one key per
 * setting, each with its own default when the key is absent. Numbers that the settings screen
 * stores as strings go through getInt, which falls back to the given default; other numbers and
 * flags are stored natively. Writes use apply(), so they reach memory at once and disk later.
 */
package core;

import android.content.SharedPreferences;
import android.provider.Settings;

import com.zenrolio.foundation.android.ApplicationDelegateBase;

import model.DecimalFormatSettings;
import model.RateFormat;

/** The app's stored choices and state, in the preferences the settings screen writes. */
public final class CurrencyPrefs {

    public static final int NO_POSITION = -1;

    private CurrencyPrefs() {}

    /**
     * Looked up on every call rather than cached in a field.
     */
    private static SharedPreferences prefs() {
        return ApplicationDelegateBase.getInstance().getStorage().getPreferences();
    }

    /**
     * The value is stored as a string: "7" gives 7, while "abc" or a value stored as another type
     * gives the parsed default. def must itself parse, or the fallback throws.
     */
    private static int getInt(String key, String def) {
        try {
            return Integer.parseInt(prefs().getString(key, def));
        } catch (NumberFormatException | ClassCastException e) {
            return Integer.parseInt(def);
        }
    }

    // Location: true once the consent screen has been left, whatever the answer.
    public static boolean isLocationPermissionGranted() {
        return prefs().getBoolean("location_request_completed", false);
    }

    public static void setLocationRequestCompleted() {
        prefs().edit().putBoolean("location_request_completed", true).apply();
    }

    public static String getLocationCountry() {
        return prefs().getString("location_country", null);
    }

    public static void setLocationCountry(String alpha2) {
        prefs().edit().putString("location_country", alpha2).apply();
    }

    // Rate ticker
    public static boolean isRateTickerHidden() {
        return prefs().getBoolean("hide_rates", false);
    }

    // The ticker stands still where the system's animations are turned off.
    public static boolean isFlippingStopped() {
        // An absent setting counts as scale 1, so the ticker moves unless the scale is exactly 0.
        return Settings.Global.getFloat(ApplicationDelegateBase.getContext().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    public static RateFormat getRateFormat() {
        // Uses the same decimal places as number input.
        return new RateFormat(getDecimalSettings().getDecimalPlaces());
    }

    // Launches
    public static boolean isFirstAppOpen() {
        return prefs().getBoolean("first_app_open", true);
    }

    public static void markFirstAppOpenDone() {
        prefs().edit().putBoolean("first_app_open", false).apply();
    }

    public static void markLaunched() {
        // Reads the in-memory count, which apply() has already updated, so calls in a row each add
        // one: 0, 1, 2.
        prefs().edit().putInt("launch_count", getLaunchCount() + 1).apply();
    }

    public static int getLaunchCount() {
        return prefs().getInt("launch_count", 0);
    }

    // Rows of the main screen
    public static int getCurrenciesOnScreen(String def) {
        return getInt("currencies_on_screen", def);
    }

    public static void setCurrenciesOnScreen(int count) {
        // Written as a string so getInt can parse it back.
        prefs().edit().putString("currencies_on_screen", String.valueOf(count)).apply();
    }

    public static String getCurrencyCodeAt(int slot) {
        // Slots map to keys currency_0, currency_1 and so on; an unset slot gives null.
        return prefs().getString("currency_" + slot, null);
    }

    public static void setCurrencyCodeAt(int slot, String code) {
        prefs().edit().putString("currency_" + slot, code).apply();
    }

    public static int getSelectedPosition() {
        // NO_POSITION when nothing has been selected.
        return prefs().getInt("selected_position", NO_POSITION);
    }

    public static void setSelectedPosition(int position) {
        prefs().edit().putInt("selected_position", position).apply();
    }

    public static String getCurrencyValue() {
        return prefs().getString("currency_value", "1");
    }

    public static void setCurrencyValue(String value) {
        prefs().edit().putString("currency_value", value).apply();
    }

    // Number format and input
    public static DecimalFormatSettings getDecimalSettings() {
        // Two decimal places unless a parsable count is stored.
        return new DecimalFormatSettings(getInt("edittext_decimal", "2"));
    }

    public static DecimalFormatSettings getDecimalPlaces() {
        return getDecimalSettings();
    }

    public static boolean isVibrationEnabled() {
        return prefs().getBoolean("vibrate", true);
    }

    public static int getKeyboardWeight() {
        return getInt("keyboard_weight", "50");
    }

    // Rate providers, by their settings keys
    public static boolean isProviderEnabled(String key) {
        // Providers missing from the preferences count as enabled.
        return prefs().getBoolean(key, true);
    }

    // Graph
    public static void setGraphSourceCode(String code) {
        prefs().edit().putString("graph_source", code).apply();
    }

    public static void saveSourceCode(String code) {
        // Same key as setGraphSourceCode; loadSourceCode reads it back with EUR as the default.
        setGraphSourceCode(code);
    }

    public static String loadSourceCode() {
        return prefs().getString("graph_source", "EUR");
    }

    public static void saveInterval(int days) {
        prefs().edit().putInt("graph_interval", days).apply();
    }

    public static int loadInterval() {
        return prefs().getInt("graph_interval", 30);
    }

    // The rates' update date, and the providers too when asked: the currency list's header.
    public static String getHeaderInfo(boolean withProviders) {
        String date = prefs().getString("rates_update_date", "");
        String providers = prefs().getString("rates_providers", "");
        // With date "D" and providers "P", true gives "D (P)"; false, or empty providers, gives
        // just "D". Both are empty if never stored.
        return withProviders && !providers.isEmpty() ? date + " (" + providers + ")" : date;
    }

    public static void setRatesInfo(String date, String providers) {
        // One editor writes both keys in a single apply, so they change together.
        prefs().edit().putString("rates_update_date", date).putString("rates_providers", providers).apply();
    }
}
