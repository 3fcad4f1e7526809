/*
 * Holds the purchase-screen settings together with the product, so the whole set can pass between
 * Android components as a single Parcelable value.
 */
package com.zenrolio.foundation.android.userinteraction.purchase

import android.os.Parcelable
import androidx.annotation.StyleRes
import com.zenrolio.foundation.applicationmanagement.market.Product
import kotlinx.parcelize.Parcelize

@Parcelize
data class PurchaseConfig(
    val product: Product,
    val appName: Int,
    val featureTitle: String,
    val featureSummary: String,
    val supportSummary: String,
    val placement: String,
    @StyleRes val theme: Int,
    @StyleRes val noInternetDialogTheme: Int,
    val isDarkTheme: Boolean,
    val isVibrationEnabled: Boolean,
    val isSoundEnabled: Boolean
) : Parcelable
