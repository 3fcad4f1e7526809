/*
 * A titled stage that the builder creates for each added issue title.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import androidx.annotation.StringRes
import kotlinx.parcelize.Parcelize

@Parcelize
class IssueStage(@StringRes override val stageTitleRes: Int) : TitledStage(stageTitleRes)
