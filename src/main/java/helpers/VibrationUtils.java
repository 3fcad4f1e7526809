/*
 * Plays a one-shot vibration at default amplitude for the given milliseconds, and does nothing
 * when the device has no vibrator.
 */
package helpers;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/** A short vibration. */
public final class VibrationUtils {

    private VibrationUtils() {}

    public static void vibrate(Context context, int milliseconds) {
        // getSystemService can give null, hence the null check before hasVibrator().
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        }
    }
}
