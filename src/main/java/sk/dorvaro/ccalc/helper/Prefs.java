/*
 * Preference screen plus static readers of the default SharedPreferences and of the private file
 * base_currency.conf. onCreate loads R.xml.preferences, shows the current separators as summaries
 * and attaches summaryListener, which checks each new separator before it is saved. The getters
 * return fixed defaults when a key is unset; the numeric ones parse strings, so text that isn't a
 * number throws NumberFormatException. getDefaultCurrency and setDefaultCurrency share the
 * CODE;factor line format.
 */
package sk.dorvaro.ccalc.helper;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import sk.dorvaro.ccalc.R;

public class Prefs extends PreferenceActivity {
	
	/**
	 * Returning false keeps the old value stored and shows a toast; true lets the preference save
	 * it and updates the summary.
	 */
	private Preference.OnPreferenceChangeListener summaryListener = new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			
			if ("edittext_thousands_sep".equals(preference.getKey())) {
				// Compared with the decimal separator already stored, e.g. with decimal "," a new
				// thousands "," is refused so the two never coincide.
				if (getDecimalSeparator(Prefs.this).equals(newValue.toString())) {
					Toast.makeText(Prefs.this, R.string.decimal_vs_thousands, Toast.LENGTH_LONG).show();
					return false;
				} else if (newValue.toString().matches("[0-9]")) {
					Toast.makeText(Prefs.this, R.string.numeric_separator, Toast.LENGTH_LONG).show();
					return false;
				} else preference.setSummary(newValue.toString());
			} else if ("edittext_decimal_sep".equals(preference.getKey())) {
				if (getThousandsSeparator(Prefs.this).equals(newValue.toString())) {
					Toast.makeText(Prefs.this, R.string.decimal_vs_thousands, Toast.LENGTH_LONG).show();
					return false;
				} else if ("".equals(newValue.toString())) {
					Toast.makeText(Prefs.this, R.string.decimal_empty, Toast.LENGTH_LONG).show();
					return false;
				} else if (newValue.toString().matches("[0-9]")) {
					Toast.makeText(Prefs.this, R.string.numeric_separator, Toast.LENGTH_LONG).show();
					return false;
				} else preference.setSummary(newValue.toString());
			}
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// Summaries come from the same getters, so they show stored or default values; later
		// changes reach them through the listener.
		findPreference("edittext_decimal_sep").setSummary(getDecimalSeparator(this));
		findPreference("edittext_thousands_sep").setSummary(getThousandsSeparator(this));
		findPreference("edittext_decimal_sep").setOnPreferenceChangeListener(summaryListener);
		findPreference("edittext_thousands_sep").setOnPreferenceChangeListener(summaryListener);
	}
	
	
	public static boolean isWebAllowed(Context context) {
    	// Each of the web-update switches defaults to true when never set.
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("parent_web_updates", true);
	}
	
	public static boolean isECBAllowed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("child_webup_ecb", true);
	}
	
	
	public static boolean isAdditionalAllowed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("child_webup_additional", true);
	}
	
	public static Integer getDecimal(Context context) {
		// An empty field falls back to 6, like the unset default.
		String s = PreferenceManager.getDefaultSharedPreferences(context).getString("edittext_decimal", "6");
		if ("".equals(s)) s = "6"; 
		return Integer.valueOf(s);
	}
	
	public static boolean isUpdateCheckerAllowed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("parent_check", true);
	}
	
	public static Integer getDaysWithoutUpdate(Context context) {
		// An empty field falls back to 1, like the unset default.
		String s = PreferenceManager.getDefaultSharedPreferences(context).getString("edittext_check_days", "1");
		if ("".equals(s)) s = "1"; 
		return Integer.valueOf(s);
	}
	
	public static boolean isRssAllowed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("child_webup_rss", true);
	}
	
	public static boolean isTopBarAllowed(Context context) {
		// Returns the hide_rates flag as stored, false when unset.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_rates", false);
	}
	
	public static boolean isVibrationAllowed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vibrate", true);
	}
	
	public static String getThousandsSeparator(Context context) {
		// Default is empty, so there is no thousands separator until one is set.
		return PreferenceManager.getDefaultSharedPreferences(context).getString("edittext_thousands_sep", "");
	}
	
	public static String getDecimalSeparator(Context context) {
		String decSep = PreferenceManager.getDefaultSharedPreferences(context).getString("edittext_decimal_sep", ".");
		if ("".equals(decSep)) decSep = ".";
		return decSep;
	}
	
	public static boolean isVibrateUpdateAllowed(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("vibrate_update", true);
	}

	// Members read by the update engine (Updater), the settings screens and the adapters.

	public static boolean useYahooSource(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("child_webup_yahoo", true);
	}

	public static boolean reportLocalCurrencies(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("report_local_currencies", true);
	}

	public static int getCurrenciesOnScreen(Context context) {
		// Default 4; unlike getDecimal, an empty string isn't replaced, so parseInt throws on it.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("currencies_on_screen", "4"));
	}

	/** The theme name that Theme.fromPrefs reads; unknown names give the default theme. */
	public static String getDesign(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("design", "Classic");
	}

	/** Keyboard share of the screen in percent, 0 when not set. */
	public static int getKeyboardWeight(Context context) {
		// Default 0; an empty string makes parseInt throw.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("keyboard_weight", "0"));
	}

	/**
	 * The base currency from the file base_currency.conf that the currency list writes, "CODE;rate"
	 * or only the code; "EUR;1.0" when there is no file.
	 */
	public static String getDefaultCurrency(Context context, boolean codeOnly) {
		// Returned when the file is missing or holds only empty lines.
		String line = "EUR;1.0";
		try {
			java.io.BufferedReader reader = new java.io.BufferedReader(
					new java.io.InputStreamReader(context.openFileInput("base_currency.conf")));
			// The last non-empty line wins, e.g. lines "USD;1.08" and "" give USD;1.08.
			for (String l; (l = reader.readLine()) != null; ) {
				if (!"".equals(l)) line = l;
			}
			reader.close();
		} catch (java.io.IOException e) {
			// no file: EUR
		}
		// codeOnly keeps the text before the first ;, e.g. USD;1.08 gives USD, and a bare USD
		// stays USD.
		return codeOnly ? line.split(";")[0] : line;
	}

	/** Stores the base currency as getDefaultCurrency reads it: "CODE;factor" in base_currency.conf. */
	public static void setDefaultCurrency(Context context, String code, String factor) {
		try {
			// MODE_PRIVATE replaces the file, so it holds only the latest CODE;factor line.
			java.io.Writer writer = new java.io.OutputStreamWriter(
					context.openFileOutput("base_currency.conf", Context.MODE_PRIVATE));
			writer.write(code + ";" + factor);
			writer.close();
		} catch (java.io.IOException e) {
			// not stored: the base stays
		}
	}
}
