/*
 * Robolectric test of InteractionDialog, run once for each PresentationStyle. Each config is built
 * through a private constructor by reflection and carries a parcelable TextViewProvider, and the
 * dialog puts that provider's view into its container. A click on the overlay closes the dialog
 * only after a delay, and the dialog finishes with RESULT_OK.
 */
package com.zenrolio.foundation.android.userinteraction

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenrolio.foundation.android.userinteraction.dialog.InteractionDialog
import com.zenrolio.foundation.android.userinteraction.dialog.InteractionDialogButton
import com.zenrolio.foundation.android.userinteraction.dialog.InteractionDialogConfig
import com.zenrolio.foundation.android.userinteraction.dialog.InteractionDialogImage
import events.InteractionCallback
import kotlinx.parcelize.Parcelize
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import viewprovider.ViewProvider

/**
 * A parcelable ViewProvider, so it can travel inside the config extra, that shows a TextView with
 * fixed text.
 */
@Parcelize
class TextViewProvider(private val text: String) : ViewProvider {
    override fun createView(config: InteractionDialogConfig, activity: Activity, callback: InteractionCallback): View =
        TextView(activity).apply { this.text = this@TextViewProvider.text }
}

@RunWith(RobolectricTestRunner::class)
class InteractionDialogTest {
    // The config has only a private constructor (its builder is not part of this code)
    private fun config(type: InteractionDialog.PresentationStyle) =
        InteractionDialogConfig::class.java.declaredConstructors.first { it.parameterCount == 15 }.run {
            isAccessible = true
            newInstance(
                "Title", "Message", null as InteractionDialogImage?, null as InteractionDialogButton?,
                null as InteractionDialogButton?, true, true, false, false, false, true,
                R.style.Theme_Foundation_Translucent, type, TextViewProvider("Hello"), null as Bundle?,
            ) as InteractionDialogConfig
        }

    @Test
    fun showsTheProvidedViewAndClosesWithOk() {
        for (type in InteractionDialog.PresentationStyle.entries) {
            val intent = Intent(RuntimeEnvironment.getApplication(), InteractionDialog::class.java)
                .putExtra("com.zenrolio.foundation.android.userinteraction.EXTRA_CONFIG", config(type))
            // visible() attaches the window, which isShown needs in order to return true.
            val activity = Robolectric.buildActivity(InteractionDialog::class.java, intent).setup().visible().get()
            val container = activity.requireViewById<ViewGroup>(R.id.container)
            assertEquals("Hello", (container.getChildAt(0) as TextView).text.toString())
            assertTrue(activity.requireViewById<View>(R.id.overlay).isShown)

            activity.requireViewById<View>(R.id.overlay).performClick()
            // The overlay click does not finish the activity straight away.
            assertFalse(activity.isFinishing)
            // Advancing the clock by 2 s lets the delayed close run.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
            assertTrue(activity.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        }
    }
}
