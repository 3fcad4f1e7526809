package ratingcore

import android.content.Context
import android.content.SharedPreferences
import analytics.AnalyticsEvent
import analytics.EventParam
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.userinteraction.R
import com.zenrolio.foundation.android.userinteraction.rating.Rating
import com.zenrolio.foundation.android.userinteraction.rating.RatingConfig

/**
 * What the user did last on the rating screen.
 */
enum class RatingAction {
    FEEDBACK,
    RATE_APP,
}

/**
 * Sent when the user has rated the app in the store.
 */
object RatingCompleted

interface RatingSettings {
    fun getLastRating(): Int

    fun clearStoreOpened()

    fun getEventValue(): String
}

/**
 * The rating screen's state, kept per scope; the app's launch count is shared by all scopes.
 */
class RatingPreferences(scope: String?) : RatingSettings {
    private val context: Context = ApplicationDelegateBase.getInstance()
    private val preferences: SharedPreferences =
        context.getSharedPreferences("rating_" + (scope ?: "default"), Context.MODE_PRIVATE)

    fun getLastAction(): RatingAction? = preferences.getString(KEY_LAST_ACTION, null)?.let { RatingAction.valueOf(it) }

    fun setLastAction(action: RatingAction?) = preferences.edit().putString(KEY_LAST_ACTION, action?.name).apply()

    override fun getLastRating(): Int = preferences.getInt(KEY_LAST_RATING, 0)

    fun setLastRating(rating: Int) = preferences.edit().putInt(KEY_LAST_RATING, rating).apply()

    fun getLaunchCount(): Int = launches(context).getInt(KEY_LAUNCH_COUNT, 0)

    fun isStoreOpenPending(): Boolean = preferences.getBoolean(KEY_STORE_OPENED, false)

    fun markStoreOpened() = preferences.edit().putBoolean(KEY_STORE_OPENED, true).apply()

    override fun clearStoreOpened() = preferences.edit().putBoolean(KEY_STORE_OPENED, false).apply()

    /**
     * The launch from which the screen may show again.
     */
    fun getNextShowLaunch(): Int = preferences.getInt(KEY_NEXT_SHOW_LAUNCH, FIRST_SHOW_LAUNCH)

    fun setNextShowLaunch(launch: Int) = preferences.edit().putInt(KEY_NEXT_SHOW_LAUNCH, launch).apply()

    fun getShownLaunch(): Int = preferences.getInt(KEY_SHOWN_LAUNCH, -1)

    fun markShown() = preferences.edit().putInt(KEY_SHOWN_LAUNCH, getLaunchCount()).apply()

    /**
     * The launch at which the user went to the store, as the store-rated event's value.
     */
    override fun getEventValue(): String = getLaunchCount().toString()

    companion object {
        const val FIRST_SHOW_LAUNCH = 3
        const val SHOW_INTERVAL = 10
        private const val KEY_LAST_ACTION = "last_action"
        private const val KEY_LAST_RATING = "last_rating"
        private const val KEY_STORE_OPENED = "store_opened"
        private const val KEY_NEXT_SHOW_LAUNCH = "next_show_launch"
        private const val KEY_SHOWN_LAUNCH = "shown_launch"
        private const val KEY_LAUNCH_COUNT = "launch_count"

        private fun launches(context: Context) = context.getSharedPreferences("rating_launches", Context.MODE_PRIVATE)

        /**
         * Counts one start of the app (ApplicationDelegateBase.onCreate).
         */
        @JvmStatic
        fun countLaunch(context: Context) {
            val launches = launches(context)
            launches.edit().putInt(KEY_LAUNCH_COUNT, launches.getInt(KEY_LAUNCH_COUNT, 0) + 1).apply()
        }
    }
}

/**
 * Whether the rating screen shows now: always when the config says so; otherwise once a launch,
 * from the stored next-show launch on, until the user has gone to the store.
 */
class RatingDecider(private val config: RatingConfig) {
    class Decision(private val show: Boolean, private val nextShowLaunch: Int) {
        fun shouldShow() = show

        /**
         * -1 keeps the stored value.
         */
        fun getNextShowLaunch() = nextShowLaunch
    }

    fun decide(): Decision {
        if (config.showAlways) return Decision(true, -1)
        val preferences = RatingPreferences(config.persistenceScope)
        val launch = preferences.getLaunchCount()
        val show = preferences.getLastAction() != RatingAction.RATE_APP &&
            launch >= preferences.getNextShowLaunch() && launch != preferences.getShownLaunch()
        return Decision(show, if (show) launch + RatingPreferences.SHOW_INTERVAL else -1)
    }
}

object RatingEvents {
    fun createShowEvent(lastRating: Int, source: String) =
        AnalyticsEvent("rating_show", EventParam.create("last_rating", lastRating), EventParam.create("source", source))

    fun createFeedbackEvent(rating: Int) = AnalyticsEvent("rating_feedback", EventParam.create("rating", rating))

    fun createStoreOpenEvent(rating: Int, source: String, lastRating: Int) = AnalyticsEvent(
        "rating_store_open",
        EventParam.create("rating", rating),
        EventParam.create("source", source),
        EventParam.create("last_rating", lastRating),
    )

    fun createStoreRatedEvent(eventValue: String, rating: Int) =
        AnalyticsEvent("rating_store_rated", EventParam.create("launch", eventValue), EventParam.create("rating", rating))
}

fun Rating.getRatingDrawable(): Int = when (value) {
    1 -> R.drawable.rating_icon_1
    2 -> R.drawable.rating_icon_2
    3 -> R.drawable.rating_icon_3
    4 -> R.drawable.rating_icon_4
    5 -> R.drawable.rating_icon_five_stars
    else -> R.drawable.rating_icon_0
}

fun Rating.toTitle(): Int = when (value) {
    0 -> R.string.rating_title_none
    in 1..3 -> R.string.rating_title_low
    else -> R.string.rating_title_high
}

fun Rating.toSubtitle(): Int = when (value) {
    0 -> R.string.rating_subtitle_none
    in 1..3 -> R.string.rating_subtitle_low
    else -> R.string.rating_subtitle_high
}

/**
 * The submit button's text; %s is the store's name.
 */
fun Rating.ctaTitle(): Int = if (value in 1..3) R.string.rating_cta_feedback else R.string.rating_cta_store
