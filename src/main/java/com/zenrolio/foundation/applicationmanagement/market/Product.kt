/*
 * Models products as Parcelable SKU holders, with Purchase as a variant that carries only its sku.
 */
package com.zenrolio.foundation.applicationmanagement.market

import billing.SkuHolder
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

interface Product : SkuHolder, Parcelable {
    /**
     * Parcelize generates the parcel code from the constructor, so sku is the only field written.
     */
    @Parcelize
    data class Purchase(override val sku: String) : Product
}
