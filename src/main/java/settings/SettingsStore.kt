package settings

import androidx.preference.PreferenceManager
import com.zenrolio.foundation.android.ApplicationDelegateBase

/**
 * The app's stored settings: the default preferences, where the debug menu's switches are kept.
 */
class SettingsStore {
    fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        PreferenceManager.getDefaultSharedPreferences(ApplicationDelegateBase.getContext())
            .getBoolean(key, defaultValue)
}
