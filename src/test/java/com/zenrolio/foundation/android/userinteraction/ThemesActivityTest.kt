/*
 * Robolectric tests for the theme picker and for the promotion screen that opens it.
 * ThemesActivity is started from an intent that carries a ChangeTheme.Input under "EXTRA_INPUT",
 * built from the shared previews. A click on a preview must recolor the window, and the close
 * button must return the picked theme's name as the string extra "EXTRA_THEME". The second test
 * checks the other side of that contract: PromoteThemesScreen hands its configured input to
 * ThemesActivity for a result, then passes the returned code and theme string on to its own caller
 * and finishes.
 */
package com.zenrolio.foundation.android.userinteraction

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.core.content.IntentCompat
import com.zenrolio.foundation.android.userinteraction.themes.PromoteThemesConfig
import com.zenrolio.foundation.android.userinteraction.themes.PromoteThemesScreen
import com.zenrolio.foundation.android.userinteraction.themes.ThemesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThemesActivityTest {
    /**
     * Every preview slot uses one drawable, so no assertion depends on which image a slot shows.
     */
    private val previews = ThemesActivity.Previews(
        R.drawable.purchase_image, R.drawable.purchase_image, R.drawable.purchase_image, R.drawable.purchase_image,
    )

    /**
     * setup() runs create, start and resume, so the returned activity has its views laid out and
     * clickable.
     */
    private fun start(theme: ThemesActivity.Theme): ThemesActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ThemesActivity::class.java)
            .putExtra("EXTRA_INPUT", ThemesActivity.ChangeTheme.Input(theme, previews))
        return Robolectric.buildActivity(ThemesActivity::class.java, intent).setup().get()
    }

    @Test
    fun pickedThemeIsTheResultAndRecolorsTheScreen() {
        val activity = start(ThemesActivity.Theme.PLUS_LIGHT)
        activity.requireViewById<View>(R.id.secondPreview).performClick()
        // The color is read only after a second of looper time, so work the click posts to the
        // main thread has run first.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        // Starting from PLUS_LIGHT, the second preview selects PLUS_DARK; it shows here as the
        // dark status-bar color and below as the returned name.
        assertEquals(activity.getColor(R.color.themes_dark_status_bar), activity.window.statusBarColor)

        activity.requireViewById<View>(R.id.closeButton).performClick()
        // The close button ends with RESULT_OK and the theme as its enum name in a string, not as
        // a parcelable.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("PLUS_DARK", shadowOf(activity).resultIntent.getStringExtra("EXTRA_THEME"))
    }

    @Test
    fun promoteScreenStartsThemesAndPassesItsResultOn() {
        val input = ThemesActivity.ChangeTheme.Input(ThemesActivity.Theme.PLUS_LIGHT, previews)
        // The input object kept here is the one the forwarded extra is compared against below.
        val config = PromoteThemesConfig(themesPreviews = R.drawable.purchase_image, themesInput = input, themesChangedByUser = false)
        val intent = Intent(RuntimeEnvironment.getApplication(), PromoteThemesScreen::class.java).putExtra("KEY_CONFIG", config)
        val activity = Robolectric.buildActivity(PromoteThemesScreen::class.java, intent).setup().get()

        // RedistButton hands clicks from its inner button to its listener
        activity.requireViewById<android.view.ViewGroup>(R.id.chooseThemeButton).getChildAt(0).performClick()
        // The click must have started an activity for a result; the request code is checked as it
        // stands.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(3414, started.requestCode)
        assertEquals(ThemesActivity::class.java.name, started.intent.component!!.className)
        // The parcelable read back from the started intent must equal the configured input.
        assertEquals(input, IntentCompat.getParcelableExtra(started.intent, "EXTRA_INPUT", ThemesActivity.ChangeTheme.Input::class.java))

        // receiveResult hands this result to the screen as if ThemesActivity had finished with it.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("EXTRA_THEME", "PLUS_DARK"))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("PLUS_DARK", shadowOf(activity).resultIntent.getStringExtra("EXTRA_THEME"))
        // After passing the result on, the promotion screen closes itself.
        assertTrue(activity.isFinishing)
    }
}
