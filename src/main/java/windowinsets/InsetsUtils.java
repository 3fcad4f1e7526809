/*
 * Lets a listener recompute padding from the view's original padding on each insets update,
 * instead of adding to padding it already changed.
 */
package windowinsets;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class InsetsUtils {
    private InsetsUtils() {
    }

    /**
     * Calls listener with each window insets the view gets, and the view's padding from before.
     */
    public static void doOnApplyWindowInsets(View view,
            Function3<? super View, ? super WindowInsetsCompat, ? super InitialPadding, Unit> listener) {
        // Captured once, before any listener has padded the view.
        InitialPadding initialPadding = new InitialPadding(view);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            listener.invoke(v, insets, initialPadding);
            return insets;
        });
        // A detached view gets insets when it is attached; an attached one needs this request to
        // apply them now.
        if (view.isAttachedToWindow()) {
            ViewCompat.requestApplyInsets(view);
        }
    }
}
