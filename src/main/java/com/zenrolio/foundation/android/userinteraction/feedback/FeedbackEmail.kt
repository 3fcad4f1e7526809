package com.zenrolio.foundation.android.userinteraction.feedback

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.zenrolio.foundation.android.ApplicationDelegateBase

/**
 * The feedback e-mail: the app and the chosen stage in the subject; the message, the rating, the
 * caller's parameters and the device in the body.
 */
class FeedbackEmail(
    context: Context,
    stageId: Int = -1,
    message: String = "",
    emailParams: List<String>,
    rating: Int,
) {
    val subject: String
    val body: String

    init {
        val appName = context.applicationInfo.loadLabel(context.packageManager).toString()
        subject = if (stageId == -1) appName else "$appName: ${context.getString(stageId)}"
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        body = listOfNotNull(
            message.takeIf { it.isNotBlank() },
            "",
            "Rating: $rating".takeIf { rating != -1 },
            emailParams.joinToString(", ").takeIf { emailParams.isNotEmpty() },
            "$appName $version, Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT}), ${Build.MANUFACTURER} ${Build.MODEL}",
        ).joinToString("\n")
    }
}

/**
 * Whether the user has told us of an issue through the feedback screen.
 */
class FeedbackPreferences {
    private val preferences: SharedPreferences =
        ApplicationDelegateBase.getInstance().getSharedPreferences("feedback", Context.MODE_PRIVATE)

    fun setIssueReported(reported: Boolean) = preferences.edit().putBoolean(KEY_ISSUE_REPORTED, reported).apply()

    private companion object {
        const val KEY_ISSUE_REPORTED = "issue_reported"
    }
}

object SendFeedbackClicked

object FeedbackOpened

object FeedbackClosed

object FeedbackCancelled
