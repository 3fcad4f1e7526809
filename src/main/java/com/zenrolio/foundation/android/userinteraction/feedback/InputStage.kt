/*
 * A titled stage that carries only its title string resource and is parcelable.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

@Parcelize
class InputStage(@StringRes override val stageTitleRes: Int) : TitledStage(stageTitleRes)
