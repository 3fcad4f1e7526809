/*
 * Forwards each revenue report to every listener registered in one process-wide list, calling them
 * in the order they were added.
 */
package com.zenrolio.foundation.advertising.admob

object RevenueAdsObserver {

    /**
     * Duplicates are allowed, so a listener added twice receives each event twice.
     */
    private val revenueEventListeners = mutableListOf<OnAdsRevenueEventListener>()

    fun addRevenueEventListener(listener: OnAdsRevenueEventListener) {
        revenueEventListeners.add(listener)
    }

    fun onRevenueEvent(revenueData: AdsRevenueData) {
        for (revenueEventListener in revenueEventListeners) {
            revenueEventListener.onRevenueEvent(revenueData)
        }
    }

    fun removeRevenueEventListener(listener: OnAdsRevenueEventListener) {
        // Removes only the first matching entry, so a listener added twice stays registered once.
        revenueEventListeners.remove(listener)
    }
}
