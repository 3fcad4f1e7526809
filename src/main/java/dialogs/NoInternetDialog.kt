/*
 * Builds and shows a themed alert that the connection is missing, and returns the dialog that is
 * already showing, so the caller can dismiss it.
 */
package dialogs

import android.content.Context
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import com.zenrolio.foundation.android.userinteraction.R
import interaction.ClickFeedback

/**
 * Tells the user that there is no connection; dismissing it (button, back or outside tap)
 * runs onDismiss.
 */
object NoInternetDialog {
    fun show(
        context: Context,
        @StyleRes themeResId: Int,
        isDarkTheme: Boolean,
        isVibrationEnabled: Boolean,
        isSoundEnabled: Boolean,
        onDismiss: () -> Unit,
    ): AlertDialog {
        // The OK button only plays tap feedback as the two settings allow; the dialog then closes,
        // and that close reaches onDismiss through the dismiss listener just as back or an outside
        // tap does.
        val clickFeedback = ClickFeedback().apply { setup(isVibrationEnabled, isSoundEnabled) }
        return AlertDialog.Builder(context, themeResId)
            .setTitle(R.string.no_internet_title)
            .setMessage(R.string.no_internet_message)
            .setPositiveButton(android.R.string.ok) { _, _ -> clickFeedback.play() }
            .setOnDismissListener { onDismiss() }
            .show()
    }
}
