package com.zenrolio.foundation.android.userinteraction

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.zenrolio.foundation.android.userinteraction.themes.ThemesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThemesActivityTest {
    private val previews = ThemesActivity.Previews(
        R.drawable.purchase_image, R.drawable.purchase_image, R.drawable.purchase_image, R.drawable.purchase_image,
    )

    private fun start(theme: ThemesActivity.Theme): ThemesActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ThemesActivity::class.java)
            .putExtra("EXTRA_INPUT", ThemesActivity.ChangeTheme.Input(theme, previews))
        return Robolectric.buildActivity(ThemesActivity::class.java, intent).setup().get()
    }

    @Test
    fun pickedThemeIsTheResultAndRecolorsTheScreen() {
        val activity = start(ThemesActivity.Theme.PLUS_LIGHT)
        activity.requireViewById<View>(R.id.secondPreview).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(activity.getColor(R.color.themes_dark_status_bar), activity.window.statusBarColor)

        activity.requireViewById<View>(R.id.closeButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("PLUS_DARK", shadowOf(activity).resultIntent.getStringExtra("EXTRA_THEME"))
    }
}
