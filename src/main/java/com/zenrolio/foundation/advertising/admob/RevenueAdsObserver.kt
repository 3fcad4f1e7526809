package com.zenrolio.foundation.advertising.admob

object RevenueAdsObserver {

    private val revenueEventListeners = mutableListOf<OnAdsRevenueEventListener>()

    fun addRevenueEventListener(statusUpdater: OnAdsRevenueEventListener) {
        revenueEventListeners.add(statusUpdater)
    }

    fun onRevenueEvent(revenueData: AdsRevenueData) {
        // Listeners run in the order they were added, and a listener added twice runs twice.
        for (revenueEventListener in revenueEventListeners) {
            revenueEventListener.onRevenueEvent(revenueData)
        }
    }

    /**
     * Removes only one matching entry, so a listener added twice must be removed twice.
     */
    fun removeRevenueEventListener(statusUpdater: OnAdsRevenueEventListener) {
        revenueEventListeners.remove(statusUpdater)
    }
}
