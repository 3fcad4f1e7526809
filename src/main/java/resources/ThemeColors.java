/*
 * Resolves the themes screen's colour and close-button drawable resources through the context
 * given at construction. There is one light getter and one dark getter for each part of the
 * screen. Every call looks the resource up again; nothing is cached.
 */
package resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.zenrolio.foundation.android.userinteraction.R;

/**
 * The colours of the themes screen in its light and dark look.
 */
public final class ThemeColors {
    /**
     * Kept for the object's whole life; every getter resolves through it, so its resources decide
     * the returned values.
     */
    private final Context context;

    public ThemeColors(Context context) {
        this.context = context;
    }

    /**
     * Returns a packed ARGB int; an id with no colour resource behind it throws
     * Resources.NotFoundException.
     */
    private int color(int id) {
        return ContextCompat.getColor(context, id);
    }

    public int lightRootColor() { return color(R.color.themes_light_root); }
    public int lightPanelColor() { return color(R.color.themes_light_panel); }
    public int lightBackgroundColor() { return color(R.color.themes_light_background); }
    public int lightNavigationBarColor() { return color(R.color.themes_light_navigation_bar); }
    public int lightStatusBarColor() { return color(R.color.themes_light_status_bar); }
    public int lightTextColor() { return color(R.color.themes_light_text); }
    public int darkRootColor() { return color(R.color.themes_dark_root); }
    public int darkPanelColor() { return color(R.color.themes_dark_panel); }
    public int darkBackgroundColor() { return color(R.color.themes_dark_background); }
    public int darkNavigationBarColor() { return color(R.color.themes_dark_navigation_bar); }
    public int darkStatusBarColor() { return color(R.color.themes_dark_status_bar); }
    public int darkTextColor() { return color(R.color.themes_dark_text); }

    /**
     * ContextCompat.getDrawable is annotated nullable, so this and darkCloseBackground can return
     * null.
     */
    public Drawable lightCloseBackground() {
        return ContextCompat.getDrawable(context, R.drawable.themes_close_light);
    }

    public Drawable darkCloseBackground() {
        return ContextCompat.getDrawable(context, R.drawable.themes_close_dark);
    }
}
