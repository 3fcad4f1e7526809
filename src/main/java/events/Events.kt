/*
 * Defines the analytics vocabulary: marker values, plus factory objects that each build an
 * AnalyticsEvent from a fixed name and named parameters. The factories only create events; callers
 * hand them to a logger, as ActionTracker.track() does through EventLogger.log().
 */
package events

import analytics.AnalyticsEvent
import analytics.EventParam

/**
 * What a foundation dialog reports when it is shown and dismissed.
 */
enum class Events {
    /**
     * Show and Dismiss carry no parameters; EventLogger logs an event that is not an
     * AnalyticsEvent under its toString(), which for an enum constant is its name.
     */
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

    /**
     * Every parameter is text, including the time spent before the purchase, so callers format the
     * seconds themselves.
     */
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

object FeedbackTrackingEvents {
    fun openedEvent() = AnalyticsEvent("feedback_open")

    fun openedFromRatingEvent(rating: Int) = AnalyticsEvent("feedback_open_from_rating", EventParam.create("rating", rating))

    fun nextStageEvent(rating: Int) = AnalyticsEvent("feedback_next_stage", EventParam.create("rating", rating))

    fun purchaseResultEvent(purchased: Boolean) = AnalyticsEvent("feedback_purchase", EventParam.ofBoolean("purchased", purchased))

    fun optionSelectedEvent(text: String) = AnalyticsEvent("feedback_option", EventParam.create("option", text))
}

/**
 * The user's steps that lead out of the app.
 */
object ActionTracker {
    enum class Action {
        GoToAppStore,
    }

    /**
     * Logs under the constant's name: GoToAppStore gives an event named action whose action
     * parameter is GoToAppStore.
     */
    fun track(action: Action) = logging.EventLogger.log(AnalyticsEvent("action", EventParam.create("action", action.name)))
}
