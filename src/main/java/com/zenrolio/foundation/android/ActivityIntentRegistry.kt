package com.zenrolio.foundation.android

import android.content.Intent

/**
 * The activities that are not the app's own but may be started from it: the ad networks'
 * full-screen activities, each recognised by a matcher its provider adds.
 */
class ActivityIntentRegistry private constructor() {
    private val matchers = mutableListOf<IntentMatcher>()

    @Synchronized
    fun addMatcher(matcher: IntentMatcher) {
        matchers.add(matcher)
    }

    @Synchronized
    fun isAllowed(intent: Intent): Boolean = matchers.any { it.shouldAllow(intent) }

    companion object {
        private val instance = ActivityIntentRegistry()

        @JvmStatic
        fun getInstance(): ActivityIntentRegistry = instance
    }
}
