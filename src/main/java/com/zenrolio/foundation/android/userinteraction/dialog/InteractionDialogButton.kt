/*
 * Holds one string resource id for a dialog button, made Parcelable through Parcelize.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.os.Parcelable
import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

@Parcelize
public data class InteractionDialogButton(
    @StringRes
    private val textResId: Int,
) : Parcelable
