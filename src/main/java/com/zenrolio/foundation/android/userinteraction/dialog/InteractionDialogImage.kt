/*
 * Holds one drawable resource id for a dialog image, made Parcelable through Parcelize.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.os.Parcelable
import androidx.annotation.DrawableRes
import kotlinx.parcelize.Parcelize

@Parcelize
public data class InteractionDialogImage(
    @DrawableRes
    private val resId: Int,
) : Parcelable
