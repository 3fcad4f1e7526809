package com.zenrolio.foundation.android.userinteraction

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.content.IntentCompat
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackActivity
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfig
import com.zenrolio.foundation.android.userinteraction.rating.EmpowerRatingScreen
import core.CurrencyPrefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ratingcore.RatingPreferences
import sk.dorvaro.ccalc.ConvertActivity
import stubserver.FeedServer
import java.time.Duration

/** The rating screen as the main screen's back press opens it, from the app's third launch on. */
@RunWith(RobolectricTestRunner::class)
class RatingScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun start() { FeedServer.start() }

    @After
    fun stop() { FeedServer.stop() }

    /**
     * Each call advances the main looper clock by 2 s, enough for the rating screen's delayed UI
     * steps.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))

    private fun rateFromMainScreen(stars: Int): EmpowerRatingScreen {
        CurrencyPrefs.setLocationRequestCompleted()
        // Two counted launches before ConvertActivity starts make its start the third launch, from
        // which the back press opens the rating screen.
        repeat(2) { RatingPreferences.countLaunch(app) }
        val main = Robolectric.buildActivity(ConvertActivity::class.java).setup().get()
        main.onBackPressed()
        val shown = shadowOf(main).nextStartedActivity
        assertEquals(EmpowerRatingScreen::class.java.name, shown.component!!.className)
        val rating = Robolectric.buildActivity(EmpowerRatingScreen::class.java, shown).setup().get()
        idle()
        // The star count picks a view by index: 2 selects star_2, and 5 selects star_5.
        val star = intArrayOf(R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5)[stars - 1]
        rating.requireViewById<View>(star).performClick()
        // A nonzero height shows the rating button is laid out once a star is chosen.
        assertTrue(rating.requireViewById<View>(R.id.rating_button).height > 0)
        rating.requireViewById<ViewGroup>(R.id.rating_button).getChildAt(0).performClick()
        idle()
        return rating
    }

    @Test
    fun fiveStarsOpenTheStore() {
        val market = IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("market") }
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(ComponentName("store", "store.Details"))
            addIntentFilterForActivity(ComponentName("store", "store.Details"), market)
        }
        val rating = rateFromMainScreen(5)
        val store = shadowOf(rating).nextStartedActivity
        // The store URI uses the app's own package name.
        assertEquals("market://details?id=" + app.packageName, store.dataString)
    }

    @Test
    fun twoStarsOpenFeedbackWithTheRating() {
        val rating = rateFromMainScreen(2)
        val feedback = shadowOf(rating).nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, feedback.component!!.className)
        // The two-star rating is passed to feedback inside a FeedbackConfig under KEY_CONFIG.
        assertEquals(2, IntentCompat.getParcelableExtra(feedback, "KEY_CONFIG", FeedbackConfig::class.java)!!.rating)
    }
}
