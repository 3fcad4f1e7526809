/*
 * Holds an AdMob app open ad unit id and a frequency cap (60 seconds unless given) for the base
 * configuration; each createAdUnit call builds a fresh unit for that id.
 */
package com.zenrolio.foundation.advertising.admob.appopen

import com.zenrolio.foundation.android.advertising.appopen.AppOpenAdConfiguration
import com.zenrolio.foundation.android.advertising.appopen.AppOpenAdUnit

class AdMobAppOpenAdConfiguration(
    val adUnitId: String,
    frequencyCapSeconds: Int = 60,
) : AppOpenAdConfiguration(
    frequencyCapSeconds = frequencyCapSeconds,
) {
    override fun createAdUnit(): AppOpenAdUnit = AdMobAppOpenAdUnit(adUnitId)
}
