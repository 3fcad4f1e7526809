package com.zenrolio.foundation.android

import android.content.Intent

/**
 * Recognises the intents of one ad network's activities.
 */
fun interface IntentMatcher {
    fun shouldAllow(intent: Intent): Boolean
}
