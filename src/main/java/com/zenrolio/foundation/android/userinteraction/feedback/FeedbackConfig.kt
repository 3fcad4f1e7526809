/*
 * Holds the parcelable settings for a feedback flow and creates them through a fluent builder. The
 * builder collects issue titles plus email and theme choices. build() then merges in a fixed set
 * of stages keyed by their title string resource IDs, with the entry stage under -1, and passes
 * that map together with the other builder fields to the constructor. Only email, theme, dark
 * theme and issue stages have setters in the builder.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import android.os.Parcelable
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.zenrolio.foundation.android.userinteraction.R
import com.zenrolio.foundation.android.userinteraction.purchase.PurchaseConfig
import kotlinx.parcelize.Parcelize

@Parcelize
data class FeedbackConfig(
    val stages: Map<Int, TitledStage>,
    val appEmail: String,
    @StyleRes
    val theme: Int,
    val isDarkTheme: Boolean,
    val emailParams: List<String> = emptyList(),
    val rating: Int = -1,
    val purchaseConfig: PurchaseConfig? = null,
    val isSingleFeedbackStage: Boolean = false,
    val isVibrationEnabled: Boolean = false,
    val isSoundEnabled: Boolean = false,
    val openEmailDirectly: Boolean = false,
) : Parcelable {
    class FeedbackConfigBuilder {

        private var email: String = ""

        private var theme: Int = R.style.Theme_Foundation_Feedback

        private var darkTheme: Boolean = false

        private val stages: MutableMap<Int, TitledStage> = mutableMapOf()

        /**
         * Keeps the order and any duplicates of addIssueStage calls; build() uses it as the option
         * list of the help question stage.
         */
        private val issueTitles: MutableList<Int> = mutableListOf()

        private var emailParams: List<String> = emptyList()

        /**
         * -1 means no rating; with -1, buildStages includes the purchase option in the entry
         * stage.
         */
        private var rating: Int = -1

        private var purchaseConfig: PurchaseConfig? = null

        private var singleFeedbackStage: Boolean = false

        private var vibrationEnabled: Boolean = false

        private var soundEnabled: Boolean = false

        private var openEmailDirectly: Boolean = false

        fun addIssueStage(@StringRes issueTitleRes: Int): FeedbackConfigBuilder {
            issueTitles.add(issueTitleRes)
            // A repeated title overwrites its earlier IssueStage but still adds another entry to
            // issueTitles.
            stages[issueTitleRes] = IssueStage(issueTitleRes)
            return this
        }

        fun setEmail(email: String): FeedbackConfigBuilder {
            this.email = email
            return this
        }

        fun setTheme(@StyleRes styleRes: Int): FeedbackConfigBuilder {
            this.theme = styleRes
            return this
        }

        fun setDarkTheme(isDarkTheme: Boolean): FeedbackConfigBuilder {
            this.darkTheme = isDarkTheme
            return this
        }

        fun build(): FeedbackConfig {
            // The join-team title is dropped from the issue options when no purchaseConfig is set.
            val filteredIssueTitles = issueTitles.filterNot { it == R.string.feedback_join_team_title && purchaseConfig == null }
            // putAll runs after the issue stages are added, so an issue title equal to a built key
            // is replaced: adding feedback_help_title as an issue leaves its QuestionStage.
            stages.putAll(buildStages(filteredIssueTitles))
            return FeedbackConfig(
                stages = stages,
                appEmail = email,
                theme = theme,
                isDarkTheme = darkTheme,
                emailParams = emailParams,
                rating = rating,
                purchaseConfig = purchaseConfig,
                isSingleFeedbackStage = singleFeedbackStage,
                isVibrationEnabled = vibrationEnabled,
                isSoundEnabled = soundEnabled,
                openEmailDirectly = openEmailDirectly
            )
        }

        private fun buildStages(issueTitleRes: List<Int>): Map<Int, TitledStage> {
            val shareAppTitleRes = R.string.feedback_share_app_title
            val helpTitleRes = R.string.feedback_help_title
            val reportBugTitleRes = R.string.feedback_report_bug_title
            val requestFeatureTitleRes = R.string.feedback_request_feature_title
            val translateTitleRes = R.string.feedback_translate_title
            val joinTeamTitleRes = R.string.feedback_join_team_title
            val purchaseTitleRes = R.string.feedback_option_purchase
            val contactUsTitleRes = R.string.feedback_contact_us_title

            // With rating 5, this is null and listOfNotNull below drops the purchase option; with
            // -1 it stays.
            val filteredPurchaseTitleRes: Int? = if (rating != -1) {
                null
            } else {
                purchaseTitleRes
            }

            // The list order is the order in which the entry stage stores its options.
            val supportScreen = listOfNotNull(
                helpTitleRes,
                reportBugTitleRes,
                requestFeatureTitleRes,
                translateTitleRes,
                joinTeamTitleRes,
                filteredPurchaseTitleRes,
                contactUsTitleRes
            )

            // The purchase option is listed here but gets no stage of its own in the returned map.
            val entryStage = QuestionStage(shareAppTitleRes, supportScreen)
            // the entry stage is stored under the key -1
            return mapOf(
                -1 to entryStage,
                helpTitleRes to QuestionStage(R.string.feedback_filter_issue_title, issueTitleRes),
                reportBugTitleRes to InputStage(reportBugTitleRes),
                requestFeatureTitleRes to InputStage(R.string.feedback_request_feature_input_title),
                translateTitleRes to InputStage(translateTitleRes),
                joinTeamTitleRes to InputStage(joinTeamTitleRes),
                contactUsTitleRes to InputStage(contactUsTitleRes)
            )
        }
    }

    companion object
}
