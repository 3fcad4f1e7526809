/*
 * Carries one ad revenue report to RevenueAdsObserver listeners; the monetization network may be
 * null.
 */
package com.zenrolio.foundation.advertising.admob

data class AdsRevenueData(
    val valueMicros: Long,
    val currencyCode: String,
    val mediationNetwork: String,
    val monetizationNetwork: String?,
)
