package com.zenrolio.foundation.android.debug

import android.app.Activity
import android.app.AlertDialog
import android.provider.Settings
import androidx.preference.PreferenceManager
import com.zenrolio.foundation.android.ApplicationDelegateBase
import java.security.MessageDigest

/**
 * The hidden debug menu. It can be unlocked only where [available] (a debuggable app); once
 * enabled it stays so (kept in the preferences) and listeners hear of each change.
 */
object DebugMenu {

    fun interface Listener {
        fun onDebugMenuEnabledChanged(enabled: Boolean)
    }

    private const val KEY_ENABLED = "DEBUG_MENU_ENABLED"

    @JvmField
    var available = false

    private val listeners = mutableListOf<Listener>()

    /** The titles and actions that [show] lists. */
    private val items = mutableListOf<Pair<String, (Activity) -> Unit>>()

    @JvmStatic
    var enabled: Boolean
        @JvmName("isEnabled") get() = preferences().getBoolean(KEY_ENABLED, false)
        set(value) {
            preferences().edit().putBoolean(KEY_ENABLED, value).apply()
            listeners.toList().forEach { it.onDebugMenuEnabledChanged(value) }
        }

    @JvmStatic
    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    @JvmField
    val generalCategory = "General"

    @JvmField
    val adsCategory = "Ads"

    /** An item that runs [action] when clicked. */
    @JvmStatic
    fun addItem(category: String, title: String, description: String = "", action: (Activity, Any?) -> Unit) {
        items.add("$category: $title\n$description".trim() to { activity -> action(activity, null) })
    }

    /** An item that turns the stored boolean [key] over and tells [onChange] (key, new value). */
    @JvmStatic
    fun addSwitch(
        category: String, title: String, description: String = "", key: String,
        onChange: ((Any?, Any?) -> Unit)? = null
    ) {
        items.add("$category: $title\n$description".trim() to { _ ->
            val value = !preferences().getBoolean(key, false)
            preferences().edit().putBoolean(key, value).apply()
            onChange?.invoke(key, value)
        })
    }

    /** This device's id for test ads: the MD5 of its ANDROID_ID in upper case hex. */
    @JvmStatic
    fun getTestDeviceId(): String {
        val androidId = Settings.Secure.getString(ApplicationDelegateBase.getContext().contentResolver, Settings.Secure.ANDROID_ID)
        return MessageDigest.getInstance("MD5").digest(androidId.orEmpty().toByteArray())
            .joinToString("") { "%02X".format(it) }
    }

    @JvmStatic
    fun show(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle("Debug menu")
            .setItems(items.map { it.first }.toTypedArray()) { _, which -> items[which].second(activity) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun preferences() = PreferenceManager.getDefaultSharedPreferences(ApplicationDelegateBase.getContext())
}
