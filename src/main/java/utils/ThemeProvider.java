/*
 * Maps the stored "design" preference, a string index, to one of two theme entries, each with a
 * style, a name string and a dark flag. Every getter re-reads the preference, so a change shows on
 * the next call.
 */
package utils;

import com.zenrolio.foundation.android.ApplicationDelegateBase;

import sk.dorvaro.ccalc.R;

/** The app's themes; the "design" setting holds the index of the chosen one. */
public final class ThemeProvider {

    public static final class Theme {
        public final int themeResId;
        public final int nameRes;
        public final boolean dark;

        Theme(int themeResId, int nameRes, boolean dark) {
            this.themeResId = themeResId;
            this.nameRes = nameRes;
            this.dark = dark;
        }
    }

    private static final Theme[] THEMES = {
            new Theme(R.style.AppTheme, R.string.theme_light, false),
            new Theme(R.style.AppTheme_Dark, R.string.theme_dark, true),
    };

    private ThemeProvider() {}

    public static Theme getCurrentTheme() {
        // A missing key reads as "0", the first (light) theme.
        String design = ApplicationDelegateBase.getInstance().getStorage().getPreferences().getString("design", "0");
        try {
            int index = Integer.parseInt(design);
            // Out-of-range or unparsable values fall back to the first theme; for example, "2" and
            // "dark" both give the light theme.
            return index >= 0 && index < THEMES.length ? THEMES[index] : THEMES[0];
        } catch (NumberFormatException e) {
            return THEMES[0];
        }
    }

    public static Theme getTheme() {
        return getCurrentTheme();
    }

    public static int getThemeResId() {
        return getCurrentTheme().themeResId;
    }

    public static boolean isDarkTheme() {
        return getCurrentTheme().dark;
    }

    public static int getThemeNameRes() {
        return getCurrentTheme().nameRes;
    }
}
