package com.zenrolio.foundation.android.userinteraction.feedback

/** The application gives the feedback screen its configuration. */
interface FeedbackConfigProvider {
    fun getFeedbackConfig(): FeedbackConfig
}
