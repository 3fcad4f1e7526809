/*
 * Shows a one-time cookie notice banner to users whose SIM or network country is in a fixed list
 * of lowercase two-letter country codes. show decides whether to add the banner to the given root
 * view and uses a boolean in the default shared preferences as the shown-once flag.
 * getSimCountryCode and isInEu supply the country test. Once the user taps OK, the banner hides
 * and the flag is saved, so later calls return early.
 */
package sk.dorvaro.cookieconsent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CookieConsent {

    private static final String PREF_NOT_SHOWN = "cookie.consent.not.shown";

    private static final String[] EU_COUNTRIES = new String[]{"at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "gb"};

    public static void show(Activity activity, ViewGroup rootView) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Before this fixed moment the banner is not shown and the flag is stored as already
        // shown, so a device that runs this before the cutoff never sees the notice afterwards.
        if (System.currentTimeMillis() < 1443564000000L) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(PREF_NOT_SHOWN, true);
            editor.commit();
        } else {
            if (prefs.getBoolean(PREF_NOT_SHOWN, false)) {
                return;
            }

            if (!isInEu(activity)) {
                return;
            }

            // Inflated without a parent, so it only enters the layout through the addView call
            // below.
            final LinearLayout cookieConsent = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.cookie_consent, null);

            cookieConsent.findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cookieConsent.setVisibility(View.GONE);

                    // commit writes synchronously, so the flag is on disk before the handler
                    // returns.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(PREF_NOT_SHOWN, true);
                    editor.commit();
                }
            });

            rootView.addView(cookieConsent);
        }
    }

    /**
     * Returns the lowercase SIM country code, or else the network country code. An empty string
     * means neither gave a two-letter value, the phone is CDMA, or an exception occurred.
     */
    private static String getSimCountryCode(Context context) {
        String countryCodeValue = "";

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String countryCodeLocal = tm.getSimCountryIso();

            if (countryCodeLocal != null && countryCodeLocal.length() == 2) {
                countryCodeValue = countryCodeLocal.toLowerCase(Locale.US);
            } else {

                // On CDMA phones the network country is not consulted.
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    return countryCodeValue;
                } else {
                    countryCodeLocal = tm.getNetworkCountryIso();

                    if (countryCodeLocal != null && countryCodeLocal.length() == 2) {
                        countryCodeValue = countryCodeLocal.toLowerCase(Locale.US);
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return countryCodeValue;
    }

    private static boolean isInEu(Context context) {
        String countryCode = getSimCountryCode(context);

        List<String> euCountries = Arrays.asList(EU_COUNTRIES);
        // An empty code never matches, so devices without a known country get no banner.
        return euCountries.contains(countryCode);
    }
}
