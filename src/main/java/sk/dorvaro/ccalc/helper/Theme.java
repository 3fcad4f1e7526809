/*
 * Maps the design name stored in Prefs to a set of resource ids and applies some of them to views.
 * fromPrefs picks one private factory by exact name match. Each factory it reaches fills all
 * twelve public fields on a fresh Theme. applyTo and tintImage resolve iconId and textColor
 * against the given Context at call time, so textColor holds a color resource id, not an ARGB
 * value.
 */
package sk.dorvaro.ccalc.helper;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import sk.dorvaro.ccalc.R;

public class Theme {

	/**
	 * In every factory this holds an R.style id, not a layout resource.
	 */
	public int layoutId;
	/**
	 * Either a drawable or a color resource id depending on the theme; it is transparent in the
	 * default and light violet themes.
	 */
	public int backgroundId;
	/**
	 * The drawable id that applyTo sets as each cell's background.
	 */
	public int iconId;
	/**
	 * A color resource id that applyTo and tintImage resolve through Resources.getColor.
	 */
	public int textColor;
	public int hintColor;
	public int accentColor;
	/**
	 * Though named a color, this is an EditText drawable id in the two classic themes and -1 in
	 * every other theme, so it must be tested for -1 before it is used as a resource.
	 */
	public int filterColor;
	public int highlightColor;
	public int secondaryTextColor;
	public int titleColor;
	public int dividerColor;
	public int buttonIconId;

	/**
	 * Compares the stored name case-sensitively against eight labels; a null, unknown or
	 * differently cased name falls through to defaultTheme, so "dark mono" yields the default
	 * theme, not darkMonoTheme.
	 */
	public static Theme fromPrefs(Context context) {
		String name = Prefs.getDesign(context);

		if ("Classic Orange".equals(name)) {
			return classicOrangeTheme();
		} else if ("Light Violet".equals(name)) {
			return lightVioletTheme();
		} else if ("Dark Violet".equals(name)) {
			return darkVioletTheme();
		} else if ("Dark Mono".equals(name)) {
			return darkMonoTheme();
		} else if ("Light Red".equals(name)) {
			return lightRedTheme();
		} else if ("Light Blue".equals(name)) {
			return lightBlueTheme();
		} else if ("Dark Blue".equals(name)) {
			return darkBlueTheme();
		} else if ("Classic Blue".equals(name)) {
			return classicBlueTheme();
		} else {
			return defaultTheme();
		}
	}

	/**
	 * Uses the card_highlight drawable as background with white text and titles; apart from
	 * classic blue it is the only theme whose filterColor is a drawable.
	 */
	private static Theme classicOrangeTheme() {
		Theme classicOrangeTheme = new Theme();
		classicOrangeTheme.layoutId = R.style.fragment_simple_single;
		classicOrangeTheme.backgroundId = R.drawable.card_highlight;
		classicOrangeTheme.iconId = R.drawable.cell_shape_classic_orange;
		classicOrangeTheme.textColor = android.R.color.white;
		classicOrangeTheme.hintColor = android.R.color.secondary_text_dark;
		classicOrangeTheme.accentColor = R.color.classic_orange_dark;
		classicOrangeTheme.filterColor = R.drawable.edittext_matblue;
		classicOrangeTheme.highlightColor = R.color.classic;
		classicOrangeTheme.secondaryTextColor = android.R.color.black;
		classicOrangeTheme.titleColor = android.R.color.white;
		classicOrangeTheme.dividerColor = R.color.classic_orange;
		classicOrangeTheme.buttonIconId = R.drawable.ic_action_add_orange;
		return classicOrangeTheme;
	}

	/**
	 * Returned for any unmatched design name; it has a transparent background and uses classic for
	 * text, title and highlight.
	 */
	private static Theme defaultTheme() {
		Theme defaultTheme = new Theme();
		defaultTheme.layoutId = R.style.fragment_single;
		defaultTheme.backgroundId = android.R.color.transparent;
		defaultTheme.iconId = R.drawable.cell_shape_classic;
		defaultTheme.textColor = R.color.classic;
		defaultTheme.hintColor = android.R.color.black;
		defaultTheme.accentColor = R.color.classic_light;
		defaultTheme.filterColor = -1;
		defaultTheme.highlightColor = R.color.classic;
		defaultTheme.secondaryTextColor = android.R.color.black;
		defaultTheme.titleColor = R.color.classic;
		defaultTheme.dividerColor = R.color.classic_light;
		defaultTheme.buttonIconId = R.drawable.ic_action_add;
		return defaultTheme;
	}

	/**
	 * Keeps the default's transparent background, with violet_dark text and titles and violet
	 * accent, highlight and divider.
	 */
	private static Theme lightVioletTheme() {
		Theme lightVioletTheme = new Theme();
		lightVioletTheme.layoutId = R.style.fragment_simple_double;
		lightVioletTheme.backgroundId = android.R.color.transparent;
		lightVioletTheme.iconId = R.drawable.cell_shape_violet;
		lightVioletTheme.textColor = R.color.violet_dark;
		lightVioletTheme.hintColor = android.R.color.black;
		lightVioletTheme.accentColor = R.color.violet;
		lightVioletTheme.filterColor = -1;
		lightVioletTheme.highlightColor = R.color.violet;
		lightVioletTheme.secondaryTextColor = android.R.color.black;
		lightVioletTheme.titleColor = R.color.violet_dark;
		lightVioletTheme.dividerColor = R.color.violet;
		lightVioletTheme.buttonIconId = R.drawable.ic_action_add_purple;
		return lightVioletTheme;
	}

	/**
	 * Shares background_violet with the dark mono and dark blue themes and draws white text,
	 * secondary text and titles on it.
	 */
	private static Theme darkVioletTheme() {
		Theme darkVioletTheme = new Theme();
		darkVioletTheme.layoutId = R.style.fragment_simple;
		darkVioletTheme.backgroundId = R.color.background_violet;
		darkVioletTheme.iconId = R.drawable.cell_shape_violet_dark;
		darkVioletTheme.textColor = android.R.color.white;
		darkVioletTheme.hintColor = R.color.classic_dark;
		darkVioletTheme.accentColor = R.color.violet;
		darkVioletTheme.filterColor = -1;
		darkVioletTheme.highlightColor = R.color.classic_dark;
		darkVioletTheme.secondaryTextColor = android.R.color.white;
		darkVioletTheme.titleColor = android.R.color.white;
		darkVioletTheme.dividerColor = R.color.violet;
		darkVioletTheme.buttonIconId = R.drawable.ic_action_add_purple;
		return darkVioletTheme;
	}

	private static Theme legacyDarkVioletTheme() {
		Theme darkVioletTheme = new Theme();
		darkVioletTheme.layoutId = R.style.fragment_simple;
		darkVioletTheme.backgroundId = R.color.background_violet;
		darkVioletTheme.iconId = R.drawable.cell_shape_violet_dark;
		darkVioletTheme.textColor = android.R.color.white;
		darkVioletTheme.hintColor = R.color.classic_dark;
		darkVioletTheme.accentColor = R.color.violet;
		darkVioletTheme.filterColor = -1;
		darkVioletTheme.highlightColor = R.color.classic_dark;
		darkVioletTheme.secondaryTextColor = android.R.color.white;
		darkVioletTheme.titleColor = android.R.color.white;
		darkVioletTheme.dividerColor = R.color.violet;
		darkVioletTheme.buttonIconId = R.drawable.ic_action_add_purple;
		return darkVioletTheme;
	}

	/**
	 * The only theme using the mono colors and the white add icon; its title takes mono rather
	 * than white.
	 */
	private static Theme darkMonoTheme() {
		Theme darkMonoTheme = new Theme();
		darkMonoTheme.layoutId = R.style.fragment_simple_full;
		darkMonoTheme.backgroundId = R.color.background_violet;
		darkMonoTheme.iconId = R.drawable.cell_shape_mono;
		darkMonoTheme.textColor = android.R.color.white;
		darkMonoTheme.hintColor = R.color.mono;
		darkMonoTheme.accentColor = R.color.mono_dark;
		darkMonoTheme.filterColor = -1;
		darkMonoTheme.highlightColor = R.color.mono;
		darkMonoTheme.secondaryTextColor = android.R.color.white;
		darkMonoTheme.titleColor = R.color.mono;
		darkMonoTheme.dividerColor = R.color.mono_dark;
		darkMonoTheme.buttonIconId = R.drawable.ic_action_add_white;
		return darkMonoTheme;
	}

	/**
	 * White background with red text; this and light blue are the only themes whose
	 * secondaryTextColor is neither black nor white.
	 */
	private static Theme lightRedTheme() {
		Theme lightRedTheme = new Theme();
		lightRedTheme.layoutId = R.style.fragment_simple_horizontal;
		lightRedTheme.backgroundId = android.R.color.white;
		lightRedTheme.iconId = R.drawable.cell_shape_red;
		lightRedTheme.textColor = R.color.red;
		lightRedTheme.hintColor = R.color.red_light;
		lightRedTheme.accentColor = R.color.red_dark;
		lightRedTheme.filterColor = -1;
		lightRedTheme.highlightColor = R.color.red;
		lightRedTheme.secondaryTextColor = R.color.red_dark;
		lightRedTheme.titleColor = R.color.red;
		lightRedTheme.dividerColor = R.color.red_dark;
		lightRedTheme.buttonIconId = R.drawable.ic_action_add_red;
		return lightRedTheme;
	}

	/**
	 * Mirrors the light red theme value for value, swapping each red color for its blue
	 * counterpart and using a layered horizontal style.
	 */
	private static Theme lightBlueTheme() {
		Theme lightBlueTheme = new Theme();
		lightBlueTheme.layoutId = R.style.fragment_simple_horizontal_layered;
		lightBlueTheme.backgroundId = android.R.color.white;
		lightBlueTheme.iconId = R.drawable.cell_shape_blue;
		lightBlueTheme.textColor = R.color.blue;
		lightBlueTheme.hintColor = R.color.blue_light;
		lightBlueTheme.accentColor = R.color.blue_dark;
		lightBlueTheme.filterColor = -1;
		lightBlueTheme.highlightColor = R.color.blue;
		lightBlueTheme.secondaryTextColor = R.color.blue_dark;
		lightBlueTheme.titleColor = R.color.blue;
		lightBlueTheme.dividerColor = R.color.blue_dark;
		lightBlueTheme.buttonIconId = R.drawable.ic_action_add_blue;
		return lightBlueTheme;
	}

	/**
	 * On the dark background_violet, blue_light serves as hint, highlight and title color while
	 * the text stays white.
	 */
	private static Theme darkBlueTheme() {
		Theme darkBlueTheme = new Theme();
		darkBlueTheme.layoutId = R.style.fragment_simple_vertical;
		darkBlueTheme.backgroundId = R.color.background_violet;
		darkBlueTheme.iconId = R.drawable.cell_shape_blue_dark;
		darkBlueTheme.textColor = android.R.color.white;
		darkBlueTheme.hintColor = R.color.blue_light;
		darkBlueTheme.accentColor = R.color.blue_dark;
		darkBlueTheme.filterColor = -1;
		darkBlueTheme.highlightColor = R.color.blue_light;
		darkBlueTheme.secondaryTextColor = android.R.color.white;
		darkBlueTheme.titleColor = R.color.blue_light;
		darkBlueTheme.dividerColor = R.color.blue_dark;
		darkBlueTheme.buttonIconId = R.drawable.ic_action_add_blue;
		return darkBlueTheme;
	}

	/**
	 * Copies the classic orange layout, background, cell icon, text and orange divider, changing
	 * only accent, filter, highlight and the add icon.
	 */
	private static Theme classicBlueTheme() {
		Theme classicBlueTheme = new Theme();
		classicBlueTheme.layoutId = R.style.fragment_simple_single;
		classicBlueTheme.backgroundId = R.drawable.card_highlight;
		classicBlueTheme.iconId = R.drawable.cell_shape_classic_orange;
		classicBlueTheme.textColor = android.R.color.white;
		classicBlueTheme.hintColor = android.R.color.secondary_text_dark;
		classicBlueTheme.accentColor = R.color.blue_light;
		classicBlueTheme.filterColor = R.drawable.edittext_matteal;
		classicBlueTheme.highlightColor = R.color.blue_dark;
		classicBlueTheme.secondaryTextColor = android.R.color.black;
		classicBlueTheme.titleColor = android.R.color.white;
		classicBlueTheme.dividerColor = R.color.classic_orange;
		classicBlueTheme.buttonIconId = R.drawable.ic_action_add_blue;
		return classicBlueTheme;
	}

	/**
	 * Always sets iconId as the background. A Button then gets textColor as its text color and an
	 * ImageButton gets it as a color filter, while any other view keeps only the background.
	 * Neither class extends the other, so the branch order does not matter.
	 */
	public void applyTo(Context context, View cell) {
		cell.setBackgroundResource(iconId);

		if (cell instanceof Button) {
			((Button) cell).setTextColor(context.getResources().getColor(textColor));
		} else if (cell instanceof ImageButton) {
			((ImageButton) cell).setColorFilter(context.getResources().getColor(textColor));
		}
	}

	/**
	 * Casts without checking, so the view must be an ImageView or a subclass such as ImageButton,
	 * or a ClassCastException is thrown; the image is tinted with textColor.
	 */
	public void tintImage(Context context, View image) {
		((ImageView) image).setColorFilter(context.getResources().getColor(textColor));
	}
}
