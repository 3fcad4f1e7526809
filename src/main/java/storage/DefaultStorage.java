package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The default shared preferences, the file the settings screen writes. */
public class DefaultStorage implements Storage {

    private SharedPreferences preferences;

    @Override
    public void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public SharedPreferences getPreferences() {
        return preferences;
    }
}
