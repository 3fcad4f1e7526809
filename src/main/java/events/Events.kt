package events

import analytics.AnalyticsEvent
import analytics.EventParam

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
    fun createOpenEvent(placement: String) = AnalyticsEvent("purchase_open", EventParam.create("placement", placement))

    fun createCloseEvent(placement: String) = AnalyticsEvent("purchase_close", EventParam.create("placement", placement))

    fun createErrorEvent(placement: String) = AnalyticsEvent("purchase_error", EventParam.create("placement", placement))

    fun createPricesLoadedEvent(placement: String) = AnalyticsEvent("purchase_prices_loaded", EventParam.create("placement", placement))

    fun createPurchaseEvent(purchasedSku: String, purchasePlacement: String, timeSpentBeforePurchaseSec: String) =
        AnalyticsEvent(
            "purchase_click",
            EventParam.create("sku", purchasedSku),
            EventParam.create("placement", purchasePlacement),
            EventParam.create("time_spent", timeSpentBeforePurchaseSec),
        )
}

object ThemeEvents {
    fun themeKept(theme: String) = AnalyticsEvent("theme_kept", EventParam.create("theme", theme))

    fun themeChanged(from: String, to: String) = AnalyticsEvent("theme_changed", EventParam.create("from", from), EventParam.create("to", to))

    fun createPromoteThemesEvent(key: String) = AnalyticsEvent("promote_themes", EventParam.create("action", key))
}
