/*
 * Both checks are independent reads of system state and answer false when the value is absent.
 */
package utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** Whether data roaming is allowed, and whether the phone roams now. */
public final class RoamingUtils {

    private RoamingUtils() {}

    public static boolean getRoamingSettings(Context context) {
        // A missing setting is read as 0, so roaming counts as not allowed.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, 0) == 1;
    }

    public static boolean getRoamingStatus(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephony != null && telephony.isNetworkRoaming();
    }
}
