/*
 * Robolectric tests of the feedback flow, started from a plain host activity. For each of the
 * report-bug, join-team and contact-us options, a test walks from choosing the option to an email
 * Intent with the typed message, and checks that the activity finishes with RESULT_OK. A second
 * test recreates the activity mid-flow and checks that it comes back on the same stage. Stage
 * changes are posted with delays, so the tests advance the main looper clock with idle().
 */
package com.zenrolio.foundation.android.userinteraction

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Moves the main looper clock forward, 1 s by default, so delayed stage transitions run.
     */
    private fun idle(millis: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Builds the activity of type T from the Intent that from started most recently. Each read
     * consumes one recorded Intent.
     */
    private inline fun <reified T : Activity> startNext(from: Activity): T =
        Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get()

    // RedistButton hands clicks from its inner button to its listener
    private fun button(activity: Activity, id: Int) = activity.requireViewById<ViewGroup>(id).getChildAt(0)

    @Test
    fun reportedBugJoinTeamAndContactUsEndInAnEmailToTheApp() = listOf(R.string.feedback_report_bug_title,
            R.string.feedback_join_team_title, R.string.feedback_contact_us_title).forEach { option ->
        FeedbackActivity.start(host, null)
        val feedback = startNext<FeedbackActivity>(host)
        // The radio buttons use the option's string resource id as their view id, so one id serves
        // both the click and the expected stage title.
        feedback.requireViewById<RadioButton>(option).performClick()
        button(feedback, R.id.actionButton).performClick()
        idle()
        assertEquals(feedback.getString(option), feedback.requireViewById<TextView>(R.id.stage_title).text.toString())

        val message = feedback.requireViewById<EditText>(R.id.stage_message)
        // A message of only whitespace leaves the action button unclickable.
        message.setText("  ")
        assertFalse(button(feedback, R.id.actionButton).isClickable)
        message.setText("crash on start")
        button(feedback, R.id.actionButton).performClick()

        val email = shadowOf(feedback).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        // The recipient is the app's email string resource, passed as a one-element EXTRA_EMAIL
        // array.
        assertArrayEquals(arrayOf(app.getString(sk.dorvaro.ccalc.R.string.email)), email.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("crash on start"))
        assertTrue(feedback.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).resultCode)
    }

    @Test
    fun recreationKeepsTheStageTheUserIsOn() {
        FeedbackActivity.start(host, null)
        val controller = Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        controller.get().requireViewById<RadioButton>(R.string.feedback_report_bug_title).performClick()
        button(controller.get(), R.id.actionButton).performClick()
        idle()
        // recreate() destroys the activity and builds a new one from the saved state, and that
        // state must keep the bug-report stage.
        controller.recreate()
        idle()
        val title = controller.get().requireViewById<TextView>(R.id.stage_title)
        assertEquals(app.getString(R.string.feedback_report_bug_title), title.text.toString())
    }
}
