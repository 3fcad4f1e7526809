package providers

import com.zenrolio.foundation.android.userinteraction.utils.ConfigurationMissingException

/**
 * The application does not provide the configuration that a screen asked it for.
 */
fun throwProviderNotFound(providerClass: Class<*>): Nothing =
    throw ConfigurationMissingException(
        "The application must implement ${providerClass.name} or the caller must pass a config."
    )
