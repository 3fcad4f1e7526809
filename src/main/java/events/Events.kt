package events

import logging.Event

/**
 * What a foundation dialog reports when it is shown and dismissed.
 */
enum class Events {
    Show,
    Dismiss,
}

/**
 * Handed to a dialog's view provider; the view reports through it.
 */
interface InteractionCallback

object PurchaseEvents {
    fun createOpenEvent(placement: String) = Event("purchase_open", mapOf("placement" to placement))

    fun createCloseEvent(placement: String) = Event("purchase_close", mapOf("placement" to placement))

    fun createErrorEvent(placement: String) = Event("purchase_error", mapOf("placement" to placement))

    fun createPricesLoadedEvent(placement: String) = Event("purchase_prices_loaded", mapOf("placement" to placement))

    fun createPurchaseEvent(purchasedSku: String, purchasePlacement: String, timeSpentBeforePurchaseSec: String) =
        Event(
            "purchase_click",
            mapOf("sku" to purchasedSku, "placement" to purchasePlacement, "time_spent" to timeSpentBeforePurchaseSec)
        )
}

object ThemeEvents {
    fun themeKept(theme: String) = Event("theme_kept", mapOf("theme" to theme))

    fun themeChanged(from: String, to: String) = Event("theme_changed", mapOf("from" to from, "to" to to))

    fun createPromoteThemesEvent(key: String) = Event("promote_themes", mapOf("action" to key))
}
