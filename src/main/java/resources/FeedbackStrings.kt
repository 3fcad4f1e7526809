package resources

import com.zenrolio.foundation.android.userinteraction.R

/** The feedback wizard's stage and option titles. */
object FeedbackStrings {
    val shareAppTitle = R.string.feedback_share_app_title
    val helpTitle = R.string.feedback_help_title
    val reportBugTitle = R.string.feedback_report_bug_title
    val requestFeatureTitle = R.string.feedback_request_feature_title
    val requestFeatureInputTitle = R.string.feedback_request_feature_input_title
    val translateTitle = R.string.feedback_translate_title
    val joinTeamTitle = R.string.feedback_join_team_title
    val purchaseTitle = R.string.feedback_option_purchase
    val contactUsTitle = R.string.feedback_contact_us_title
    val filterIssueTitle = R.string.feedback_filter_issue_title
}

/** The feedback screen's default theme. */
object FeedbackStyles {
    val feedbackTheme = R.style.Theme_Foundation_Feedback
}
