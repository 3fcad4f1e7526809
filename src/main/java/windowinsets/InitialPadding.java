package windowinsets;

import android.view.View;

/**
 * A view's padding before any window insets were added to it.
 */
public final class InitialPadding {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public InitialPadding(View view) {
        left = view.getPaddingLeft();
        top = view.getPaddingTop();
        right = view.getPaddingRight();
        bottom = view.getPaddingBottom();
    }

    public int getLeft() { return left; }
    public int getTop() { return top; }
    public int getRight() { return right; }
    public int getBottom() { return bottom; }
}
