package ui;

import android.content.Context;
import android.util.TypedValue;

/** Colours from the current theme. */
public final class ColorUtils {

    private ColorUtils() {}

    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }
}
