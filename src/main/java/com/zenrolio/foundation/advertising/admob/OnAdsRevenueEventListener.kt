package com.zenrolio.foundation.advertising.admob

/**
 * Hears the revenue of each paid ad event, through RevenueAdsObserver.
 */
fun interface OnAdsRevenueEventListener {
    fun onRevenueEvent(revenueData: AdsRevenueData)
}
