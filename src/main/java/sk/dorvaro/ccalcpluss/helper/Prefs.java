/*
 * Settings screen plus static readers and writers over the default SharedPreferences. onCreate
 * loads the preference layout, shows each separator's current value as its summary, and attaches
 * one change listener that refuses conflicting or digit separators. The static getters read the
 * same keys with their own inline defaults, so code outside the screen gets a value even before
 * anything is saved. setLastUpdate and setBaseCurrency write their keys directly, without going
 * through the screen.
 */
package sk.dorvaro.ccalcpluss.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import sk.dorvaro.ccalc.R;

public class Prefs extends PreferenceActivity {
	
	/**
	 * Returning false rejects the change, so Android keeps the old stored value. Accepted values
	 * also become the summary, keeping the shown text in step with what gets saved. Keys other
	 * than the two separators skip both checks and are accepted.
	 */
	private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean accept = true;
			if ("edittext_thousands_sep".equals(preference.getKey())) {
				// This compares against the effective decimal separator, which is "." when none is
				// stored. So a thousands separator of "." is refused even on a fresh install. An
				// empty thousands separator passes this branch.
				if (getDecimalSeparator(Prefs.this).equals(newValue.toString())) {
					Toast.makeText(Prefs.this, R.string.decimal_vs_thousands, Toast.LENGTH_LONG).show();
					accept = false;
				} else if (newValue.toString().matches("[0-9]")) {
					Toast.makeText(Prefs.this, R.string.numeric_separator, Toast.LENGTH_LONG).show();
					accept = false; 
				} else {
					preference.setSummary(newValue.toString());
				}
			} else if ("edittext_decimal_sep".equals(preference.getKey())) { 
				if (getThousandsSeparator(Prefs.this).equals(newValue.toString())) {
					Toast.makeText(Prefs.this, R.string.decimal_vs_thousands, Toast.LENGTH_LONG).show();
					accept = false;
				} else if ("".equals(newValue.toString())) {
					Toast.makeText(Prefs.this, R.string.decimal_empty, Toast.LENGTH_LONG).show();
					accept = false;
				} else if (newValue.toString().matches("[0-9]")) {
					Toast.makeText(Prefs.this, R.string.numeric_separator, Toast.LENGTH_LONG).show();
					accept = false; 
				} else {
					preference.setSummary(newValue.toString());
				}
			}
			return accept;
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Summaries come from the getters' defaults: an unset decimal separator shows ".", and an
		// unset thousands separator shows an empty summary.
		findPreference("edittext_decimal_sep").setSummary(getDecimalSeparator(this));
		findPreference("edittext_thousands_sep").setSummary(getThousandsSeparator(this));
		findPreference("edittext_decimal_sep").setOnPreferenceChangeListener(preferenceChangeListener);
		findPreference("edittext_thousands_sep").setOnPreferenceChangeListener(preferenceChangeListener);
		getListView().setBackgroundResource(R.drawable.alternate_back);
		// A transparent cache color hint stops the list from painting a solid color over the
		// drawable background while it scrolls.
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}
	
	
	/**
	 * Returns true when the key was never stored. All boolean getters here default to true except
	 * hide_rates and fullscreen, which default to false.
	 */
	public static boolean isParentWebUpdates(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("parent_web_updates", true);
	}
	
	public static boolean isEcbWebUpdateEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("child_webup_ecb", true);
	}
	
	public static boolean isAdditionalWebUpdateEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("child_webup_additional", true);
	}
	
	public static boolean isYahooWebUpdateEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("child_webup_yahoo", true);
	}
	
	public static boolean isParentCheckEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("parent_check", true);
	}
	
	public static boolean isRssWebUpdateEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("child_webup_rss", true);
	}
	
	public static boolean isRatesHidden(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("hide_rates", false);
	}
	
	public static boolean isVibrateEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("vibrate", true);
	}
	
	public static String getThousandsSeparator(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// An unset key gives an empty string, which is passed through as is, unlike the decimal
		// separator.
		return prefs.getString("edittext_thousands_sep", "");
	}
	
	public static String getDecimalSeparator(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String separator = prefs.getString("edittext_decimal_sep", ".");
		// Both an unset key and a stored empty string yield ".", so callers can rely on at least
		// one character, as the keypad's charAt(0) does.
		return "".equals(separator) ? "." : separator;
	}
	
	public static boolean isVibrateUpdateEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("vibrate_update", true);
	}
	
	/**
	 * The value is stored as text and parsed here. Unset or empty gives 6, and text that is not an
	 * integer makes Integer.valueOf throw NumberFormatException.
	 */
	public static Integer getDecimalPlaces(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String prefValue = prefs.getString("edittext_decimal", "6");
		if ("".equals(prefValue)) {
			prefValue = "6";
		}
		return Integer.valueOf(prefValue);
	}
	
	public static long getLastUpdate(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// -1 is returned when no update time has been stored yet.
		return prefs.getLong("last_update", -1);
	}
	
	public static void setLastUpdate(Context context, long last_update) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("last_update", last_update);
		editor.commit();
	}
	
	public static Integer getCheckDays(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Same parsing as getDecimalPlaces, with 1 as the fallback for unset or empty text.
		String prefValue = prefs.getString("edittext_check_days", "1");
		if ("".equals(prefValue)) {
			prefValue = "1";
		}
		return Integer.valueOf(prefValue);
	}

	public static void setBaseCurrency(Context context, String base_currency) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("base_currency.conf", base_currency);
		editor.commit();
	}
	
	public static String getBaseCurrency(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns the literal "EUR;1.0" until setBaseCurrency has stored something.
		return prefs.getString("base_currency.conf", "EUR;1.0");
	}
	
	public static boolean isFullscreen(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("fullscreen", false);
	}
	
	public static boolean isDontWarnEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("dont_warn_enabled", true);
	}
	

}
