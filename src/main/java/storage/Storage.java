package storage;

import android.content.Context;
import android.content.SharedPreferences;

/** The key-value store behind the app's preferences. */
public interface Storage {

    void init(Context context);

    SharedPreferences getPreferences();
}
