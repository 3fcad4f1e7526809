/*
 * Plays tap feedback through the application instance: setup() stores two switches, and play()
 * vibrates for 20 ms and plays the key-click sound effect as those switches allow. Both switches
 * start off, so play() does nothing until setup() turns one on.
 */
package interaction

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.zenrolio.foundation.android.ApplicationDelegateBase

/**
 * The tap feedback of the foundation screens: a short vibration and the system click sound, each
 * only when its setting is on.
 */
class ClickFeedback {
    private var vibrate = false
    private var sound = false

    fun setup(vibrate: Boolean, sound: Boolean) {
        this.vibrate = vibrate
        this.sound = sound
    }

    fun play() {
        // Returning early skips fetching the application context when both switches are off.
        if (!vibrate && !sound) return
        val context: Context = ApplicationDelegateBase.getInstance()
        if (vibrate) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator?.vibrate(VibrationEffect.createOneShot(VIBRATION_MILLIS, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator?.vibrate(VIBRATION_MILLIS)
            }
        }
        if (sound) {
            (context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?)
                ?.playSoundEffect(AudioManager.FX_KEY_CLICK)
        }
    }

    private companion object {
        const val VIBRATION_MILLIS = 20L
    }
}
