package configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/** Runs the app's upgrade steps once after its version code changes. */
public abstract class UpgradeHandler {

    private static final String KEY_VERSION = "app_version_code";

    public abstract boolean isEnabled();

    /** An upgrade step from one version code to another; none by default. */
    protected void onUpgrade(int oldVersion, int newVersion) {}

    // The first start stores the version and runs nothing.
    public void check(Context context, SharedPreferences preferences) {
        int version;
        try {
            version = (int) context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        int old = preferences.getInt(KEY_VERSION, -1);
        if (old != version) {
            preferences.edit().putInt(KEY_VERSION, version).apply();
            if (old != -1) {
                onUpgrade(old, version);
            }
        }
    }
}
