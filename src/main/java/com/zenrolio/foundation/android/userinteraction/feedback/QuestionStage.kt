/*
 * A stage with a title and an ordered list of option string resources; equality compares both.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

@Parcelize
data class QuestionStage(
    @StringRes override val stageTitleRes: Int,
    @StringRes val questionTextItemsRes: List<Int>,
) : TitledStage(stageTitleRes)
