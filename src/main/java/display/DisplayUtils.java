/*
 * Converts between pixels and dp with the system display density, rounding to the nearest whole
 * number; at density 2.75, 10 dp gives 27.5, rounded to 28 pixels.
 */
package display;

import android.content.res.Resources;

/**
 * dp and pixel conversions with the display's density.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int pixelsToDp(final int pixels) {
        return Math.round(pixels / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPixels(final int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
