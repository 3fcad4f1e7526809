/*
 * Packs every setting of one interaction dialog into a single Parcelable value. Text, image,
 * buttons and custom params stay private, while the flags, style resource, presentation type and
 * view provider are public.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.os.Bundle
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import viewprovider.ViewProvider

/**
 * The private constructor stops callers from building instances directly, yet Parcelize still
 * writes and restores all fifteen properties.
 */
@Parcelize
public class InteractionDialogConfig private constructor(
    private val title: CharSequence,
    private val message: CharSequence,
    private val image: InteractionDialogImage?,
    private val primaryButton: InteractionDialogButton?,
    private val secondaryButton: InteractionDialogButton?,
    public val cancelable: Boolean,
    public val showClose: Boolean,
    public val darkTheme: Boolean,
    public val vibrationEnabled: Boolean,
    public val soundEnabled: Boolean,
    public val confetti: Boolean,
    public val styleResId: Int,
    public val type: InteractionDialog.PresentationStyle,
    public val viewProvider: ViewProvider,
    private val customParams: Bundle?,
) : Parcelable
