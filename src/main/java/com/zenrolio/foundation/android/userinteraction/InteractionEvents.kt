package com.zenrolio.foundation.android.userinteraction

import logging.EventLogger

/**
 * What happens on the feedback and rating screens (opened, closed, sent, rated), for the app's
 * analytics.
 */
object InteractionEvents {
    fun emit(event: Any) = EventLogger.log(event)
}
