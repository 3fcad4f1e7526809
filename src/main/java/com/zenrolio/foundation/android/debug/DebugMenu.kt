package com.zenrolio.foundation.android.debug

import android.app.Activity
import android.app.AlertDialog
import androidx.preference.PreferenceManager
import com.zenrolio.foundation.android.ApplicationDelegateBase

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
