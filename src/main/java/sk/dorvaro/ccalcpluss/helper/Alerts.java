/*
 * Static helpers for dialogs and app-level prompts, built on AlertDialog and the default
 * SharedPreferences. The message dialogs are not cancelable, so the OK button is the only way to
 * close them. showRateDialog and showChangeLog keep their state in preferences: a call counter
 * "askedTimes" with a "mustRate" flag, and one "whats.new." key per version code that
 * getVersionCode supplies. getPackageName feeds openMarketPage, and joinTextArray builds the
 * change-log text from an array resource.
 */
package sk.dorvaro.ccalcpluss.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.ixnotro.MoreApps;

import sk.dorvaro.ccalc.R;

public class Alerts {

    /**
     * Function which shows simple message dialog
     */
    public static void showMessageDialog(final Context activity, int titleId, int messageId, int okId) {
        // Title and message are string resource ids; the other variants take a String message or
        // title.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setCancelable(false);
        builder.setPositiveButton(okId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Function which shows simple message dialog with a text message
     */
    public static void showMessageDialogText(final Context activity, int titleId, String message, int okId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(okId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static void showTextDialog(final Context activity, String title, String message, int okId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(okId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Function which shows simple message dialog then open desired Activity
     */
    public static void showDialogThenOpen(final Context activity, int titleId, String message, int okId, String openActivity) {
        // On OK this starts an activity by intent action name and then finishes the current one,
        // so the context must be an Activity or the cast throws ClassCastException.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleId);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(okId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                Intent intent = new Intent(openActivity);
                activity.startActivity(intent);
                ((Activity) activity).finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Function which shows dialog asking user to rate app
     */
    public static void showRateDialog(Activity activity) {
        // The counter rises on every call. While mustRate is true, the first six calls (ask 0 to
        // 5) only finish the activity; from the seventh call on, showRatePrompt runs and the activity is
        // not finished here.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        int ask = prefs.getInt("askedTimes", 0);
        // "mustRate" is only read here and defaults to true when it was never stored.
        Boolean mustRate = prefs.getBoolean("mustRate", true);

        if (mustRate) {
            // Since ask starts at 0 and only grows, this is the same as ask <= 5.
            if (ask == 0 || ask <= 5) {
                activity.finish();
            } else {
                MoreApps.showRatePrompt(activity, activity.getString(R.string.comment_req_msg));
            }
        } else {
            activity.finish();
        }

        // The counter rises whichever branch ran, and commit writes it synchronously before
        // returning.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("askedTimes", ask + 1);
        editor.commit();
    }

    /**
     * Function to get name of package
     */
    public static String getPackageName(Context context) {
        // Stays null when the package manager can't find the package.
        String name = null;

        try {
            ComponentName comp = new ComponentName(context, context.getClass());
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            name = pinfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return name;
    }

    /**
     * Function to open application in GooglePlay
     */
    public static void openMarketPage(Context activity) {
        try {
            // A null package name becomes the text "null" in the URL. Any failure to start the
            // view, such as no app to handle it, is ignored.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://market.android.com/details?id=" + getPackageName(activity))));
        } catch (Exception anfe) {
        }
    }

    /**
     * Function which shows change log of application's new version
     */
    public static void showChangeLog(final Context context) {
        // E.g. version code 12 gives key "whats.new.12". The key defaults to true, so each new
        // version shows the log until it is acknowledged; with an unknown version (-1) the key is
        // "whats.new.-1".
        final String what_is_new = "whats.new." + getVersionCode(context);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean(what_is_new, true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.change_log);
            builder.setMessage(joinTextArray(context, R.array.change_log_data, true));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();

                    // The flag is cleared only when OK is pressed, so until then the log shows
                    // again on every call.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean(what_is_new, false);
                    editor.commit();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Function which returns version code of current app version
     */
    public static int getVersionCode(Context context) {
        // -1 is returned when the package can't be found.
        int ver = -1;
        try {
            ComponentName comp = new ComponentName(context, context.getClass());
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            ver = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return ver;
    }

    /**
     * Get a String from Array Resource instead of String Resource
     */
    public static String joinTextArray(Context context, int array_id, boolean newline) {
        // Each entry is followed by a newline, plus a blank line when newline is true. E.g.
        // entries "a" and "b" give "a\n\nb\n\n" with the flag and "a\nb\n" without; the last entry
        // also ends with the separator.
        CharSequence[] ca = context.getResources().getTextArray(array_id);
        String result = "";

        for (int i = 0; i < ca.length; i++) {
            result += ca[i].toString() + '\n';
            if (newline) {
                result += '\n';
            }
        }
        return result;
    }


}
