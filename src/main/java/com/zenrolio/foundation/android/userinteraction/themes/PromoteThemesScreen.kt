/*
 * Translucent activity that promotes themes with a preview image, a choose-theme button and a
 * close button. Its PromoteThemesConfig arrives in the launch intent's extras under KEY_CONFIG and
 * is saved into the instance state, so recreation finds it again. Choosing a theme opens the
 * configured activity for result. When that activity returns, this screen finishes and passes
 * RESULT_OK and its data back only on a matching success. Each button press and a back press is
 * logged through EventLogger.
 */
package com.zenrolio.foundation.android.userinteraction.themes

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.os.BundleCompat
import com.zenrolio.foundation.android.ActivityStartTracker
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.components.RedistButton
import com.zenrolio.foundation.android.userinteraction.R
import events.ThemeEvents as ThemesEvents
import interaction.ClickFeedback
import logging.EventLogger

class PromoteThemesScreen : BaseActivity() {

    /**
     * Assigned in onCreate before super.onCreate; any earlier access throws.
     */
    private lateinit var config: PromoteThemesConfig

    private val clickFeedback = ClickFeedback()

    /**
     * Sends one promote-themes event whose key names the user action.
     */
    private fun trackAction(action: String) {
        EventLogger.logEvent(
            ThemesEvents.createPromoteThemesEvent(
                key = action,
            )
        )
    }

    private fun onChooseThemeClicked(view: View) {
        trackAction("ChooseTheme")
        clickFeedback.play()
        startThemesActivity(config.themesActivityClass, config.themesInput)
    }

    private fun onCloseClicked(view: View) {
        trackAction("Close")
        clickFeedback.play()
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    private fun startThemesActivity(
        themesActivityClass: Class<out Activity>,
        input: ThemesActivity.ChangeTheme.Input?
    ) {
        val intent = Intent(this, themesActivityClass).apply {
            // Without input the extra is left out entirely, so the receiving activity finds no
            // EXTRA_INPUT.
            if (input != null) {
                putExtra(
                    "EXTRA_INPUT", input
                )
            }
        }

        // The tracker is told before the launch so it can register the start.
        ActivityStartTracker.getInstance().onActivityStarting()

        // This request code is the one onActivityResult checks before forwarding the result.
        startActivityForResult(intent, 3414)
    }

    override fun finish() {
        super.finish()
        // Passing zero for both animations removes the exit transition on every finish path:
        // close, result and back.
        overridePendingTransition(0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled result or a different request code still finishes the screen but sets no
        // result here.
        if (resultCode == Activity.RESULT_OK
            && requestCode == 3414
        ) {
            setResult(Activity.RESULT_OK, data)
        }
        // This screen is always closed once the launched activity returns, whatever its outcome.
        finish()
    }

    override fun onBackPressed() {
        // Logged before the default handling closes the activity.
        trackAction("Dismiss")
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The portrait lock is applied on every version except Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        // Saved state wins over the intent extras, and both are read with the same key.
        val extras = savedInstanceState ?: intent.extras
        // The !! throws if neither bundle holds a config.
        config = extras?.let {
            BundleCompat.getParcelable(
                it,
                KEY_CONFIG,
                PromoteThemesConfig::class.java
            )
        }!!

        // Set before super.onCreate and setContentView so that the configured style applies to the
        // window and the inflated layout.
        setTheme(config.styleResId)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.promote_themes_screen)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        clickFeedback.setup(
            vibrate = config.isVibrationEnabled,
            sound = config.isSoundEnabled,
        )

        // Each view must exist in the layout, or the !! throws.
        findViewById<ImageView>(R.id.themesPreview)!!.setImageResource(config.themesPreviews)
        findViewById<RedistButton>(R.id.chooseThemeButton)!!.setOnClickListener { onChooseThemeClicked(it) }
        findViewById<FrameLayout>(R.id.closeButton)!!.setOnClickListener { onCloseClicked(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written under the key that onCreate reads first after recreation.
        outState.putParcelable(KEY_CONFIG, config)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val KEY_CONFIG = "KEY_CONFIG"
    }
}
