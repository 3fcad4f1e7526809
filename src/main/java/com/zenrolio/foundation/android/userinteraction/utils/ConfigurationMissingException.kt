/*
 * An IllegalStateException subtype that carries only a message, so callers can catch it
 * separately.
 */
package com.zenrolio.foundation.android.userinteraction.utils

class ConfigurationMissingException(message: String) : IllegalStateException(message)
