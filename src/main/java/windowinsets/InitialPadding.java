package windowinsets;

import android.view.View;

/**
 * A view's padding before any window insets were added to it.
 */
public final class InitialPadding {
    private final int bottom;

    public InitialPadding(View view) {
        bottom = view.getPaddingBottom();
    }

    public int getBottom() { return bottom; }
}
