/*
 * Pads the activity's content view by the combined system-bar and keyboard insets each time insets
 * arrive.
 */
package ui;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Lays the feedback screen out of the system bars and the keyboard.
 */
public final class WindowSetup {
    private WindowSetup() {
    }

    public static void setup(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(content, (view, insets) -> {
            // Asking for both types together gives the larger inset per side, so the bottom
            // padding grows while the keyboard is open.
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            // Consuming stops child views from padding themselves again.
            return WindowInsetsCompat.CONSUMED;
        });
    }
}
