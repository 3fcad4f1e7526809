/*
 * Each method keeps no state and works only through the context or activity passed in, reading
 * system services or starting activities.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.Locale;

/** Network state, country names, the store page of the paid app, and error dialogs. */
public final class NetworkUtils {

    private NetworkUtils() {}

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The country's name in the user's language; without a code, the device's country. */
    public static String getCountryName(String alpha2, Context context) {
        // The first configured locale supplies both the fallback country and the display language;
        // for example, "DE" with a French first locale gives "Allemagne".
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        String country = alpha2 == null || alpha2.isEmpty() ? locale.getCountry() : alpha2;
        return new Locale("", country).getDisplayCountry(locale);
    }

    /** Opens the paid app's store page. */
    public static void openPurchase(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=sk.dorvaro.ccalcpluss"));
        // With no app for market links, the web listing opens instead; if that also has no
        // handler, the exception propagates.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=sk.dorvaro.ccalcpluss")));
        }
    }

    public static void showErrorDialog(Activity activity, int titleRes, int messageRes, Runnable onClose) {
        // onClose runs on every dismissal, by the OK button or otherwise, and must not be null.
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> onClose.run())
                .show();
    }
}
