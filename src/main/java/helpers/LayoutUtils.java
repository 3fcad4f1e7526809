/*
 * Runs an action at once if the view is already laid out, otherwise on the next global layout
 * pass.
 */
package helpers;

import android.view.View;
import android.view.ViewTreeObserver;

/** Runs work once a view has been laid out. */
public final class LayoutUtils {

    private LayoutUtils() {}

    public static void runWhenReady(View view, Runnable action) {
        if (view.isLaidOut()) {
            action.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the action run once; without it, every later
                // layout pass would run it again.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                action.run();
            }
        });
    }
}
