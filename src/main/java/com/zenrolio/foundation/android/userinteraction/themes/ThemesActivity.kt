/*
 * A screen for switching among four theme variants, which fades its colors as a hosted
 * ThemeFragment reports progress. Launch settings come from a Parcelable extra. onCreate uses them
 * to pick the light or dark style and the orientation before calling super.onCreate, then installs
 * the fragment. The attach listener added in init routes each ThemeFragment's progress callback
 * into applyThemeProgress. That method stores the previous and selected themes and blends colors
 * for the views and, unless system views are ignored, for the system bars. On finish, the activity
 * logs whether the theme was kept or changed, returns the selected theme, and may set the app-wide
 * night mode.
 */
package com.zenrolio.foundation.android.userinteraction.themes

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.IntentCompat
import androidx.core.view.WindowCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import android.animation.ArgbEvaluator
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.userinteraction.R
import events.ThemeEvents
import interaction.ClickFeedback
import kotlinx.parcelize.Parcelize
import logging.EventLogger
import resources.ThemeColors
import util.lazyUnsafe

internal open class ThemesActivity : BaseActivity() {

    /**
     * Holds the launch parameters. The whole Input is also passed to ThemeFragment.newInstance, so
     * fields this activity never reads, such as previews, dynamicChanges and plusThemesEnabled,
     * still reach the fragment.
     */
    class ChangeTheme {
        @Parcelize
        data class Input @JvmOverloads constructor(
            val theme: Theme,
            val previews: Previews,
            val screenThemes: ScreenThemes = ScreenThemes(),
            val supportsSystemDarkMode: Boolean = false,
            val supportsLandscape: Boolean = false,
            val ignoreSystemViews: Boolean = false,
            val isVibrationEnabled: Boolean = false,
            val isSoundEnabled: Boolean = false,
            val dynamicChanges: Boolean = true,
            val plusThemesEnabled: Boolean = true,
        ) : Parcelable
    }

    /**
     * Style resources given to setTheme in onCreate. darkTheme is used when the launch theme is
     * dark, otherwise lightTheme.
     */
    @Parcelize
    data class ScreenThemes(
        @StyleRes val lightTheme: Int = R.style.Theme_Foundation_Themes_Light,
        @StyleRes val darkTheme: Int = R.style.Theme_Foundation_Themes_Dark,
    ) : Parcelable

    @Parcelize
    data class Previews(
        @DrawableRes val plusLight: Int,
        @DrawableRes val plusDark: Int,
        @DrawableRes val modernLight: Int,
        @DrawableRes val modernDark: Int,
    ) : Parcelable

    /**
     * isDark decides, in every helper below, whether the dark or light ThemeColors value is used.
     * logName goes into analytics events, while the result intent carries the constant name from
     * toString, for example "PLUS_DARK".
     */
    enum class Theme(val logName: String, val isDark: Boolean) {
        PLUS_LIGHT("Plus Light", false),
        PLUS_DARK("Plus Dark", true),
        MODERN_LIGHT("Modern Light", false),
        MODERN_DARK("Modern Dark", true);
    }

    /**
     * Subclasses may supply another layout, but it must still contain the background, closeButton,
     * title, root, panel and fragmentContainer ids, because requireViewById throws if any of them
     * is missing.
     */
    protected open val layoutId: Int = R.layout.activity_themes

    /**
     * Each view is looked up on first access, so none may be touched before setContentView runs in
     * onCreate.
     */
    private val backgroundView: View by lazyUnsafe { ActivityCompat.requireViewById<View>(this, R.id.background) }
    private val closeButton: ImageButton by lazyUnsafe { ActivityCompat.requireViewById<ImageButton>(this, R.id.closeButton) }
    private val titleView: TextView by lazyUnsafe { ActivityCompat.requireViewById<TextView>(this, R.id.title) }
    private val rootLayout: RelativeLayout by lazyUnsafe { ActivityCompat.requireViewById<RelativeLayout>(this, R.id.root) }
    private val panelView: View by lazyUnsafe { ActivityCompat.requireViewById<View>(this, R.id.panel) }

    private val themeColors: ThemeColors by lazyUnsafe { ThemeColors(this) }
    /**
     * Read first inside onCreate. A missing extra fails the check with IllegalStateException, and
     * a Parcelable of another type fails the cast with ClassCastException.
     */
    private val input: ChangeTheme.Input by lazy {
        val key = "EXTRA_INPUT"
        check(intent.hasExtra(key)) { "Intent does not contain a value with the key: $key." }
        IntentCompat.getParcelableExtra(intent, key, Parcelable::class.java) as ChangeTheme.Input
    }
    private val clickFeedback: ClickFeedback = ClickFeedback()

    /**
     * Registered at construction so that fragments re-created during super.onCreate after a
     * configuration change are wired up before they attach.
     */
    init {
        supportFragmentManager.addFragmentOnAttachListener { fragmentManager, fragment ->
            onFragmentAttached(this, fragmentManager, fragment)
        }
    }

    private val argbEvaluator = ArgbEvaluator.getInstance()

    /**
     * Both must be assigned before any apply helper reads them, or an
     * UninitializedPropertyAccessException is thrown. onCreate seeds them, and applyThemeProgress
     * overwrites them on each callback.
     */
    lateinit var prevTheme: Theme
    lateinit var selectedTheme: Theme

    /**
     * Blends the root and panel colors from the previous theme's variant to the selected one.
     * Progress 0 gives the previous color and 1 gives the new one. When both themes share the same
     * darkness, both ends are equal and the color does not change with progress.
     */
    private fun applyBackgroundColors(progress: Float) {
        val prevBackgroundColor = if (prevTheme.isDark) {
            themeColors.darkRootColor()
        } else {
            themeColors.lightRootColor()
        }

        val nextBackgroundColor = if (selectedTheme.isDark) {
            themeColors.darkRootColor()
        } else {
            themeColors.lightRootColor()
        }

        val backgroundColor =
            argbEvaluator.evaluate(progress, prevBackgroundColor, nextBackgroundColor) as Int

        rootLayout.setBackgroundColor(backgroundColor)
        val prevColor = if (prevTheme.isDark) {
            themeColors.darkPanelColor()
        } else {
            themeColors.lightPanelColor()
        }

        val nextColor = if (selectedTheme.isDark) {
            themeColors.darkPanelColor()
        } else {
            themeColors.lightPanelColor()
        }

        val panelColor = argbEvaluator.evaluate(progress, prevColor, nextColor) as Int
        panelView.setBackgroundColor(panelColor)
    }

    private fun applyBackgroundViewColor(progress: Float) {
        val prevColor = if (prevTheme.isDark) {
            themeColors.darkBackgroundColor()
        } else {
            themeColors.lightBackgroundColor()
        }

        val nextColor = if (selectedTheme.isDark) {
            themeColors.darkBackgroundColor()
        } else {
            themeColors.lightBackgroundColor()
        }

        val color = argbEvaluator.evaluate(progress, prevColor, nextColor) as Int
        backgroundView.setBackgroundColor(color)
    }

    /**
     * Returns without effect below API 27. The light-navigation-icons flag follows only the
     * selected theme, so it switches at once instead of blending.
     */
    private fun applyNavigationBarColor(progress: Float) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return
        }

        val prevColor = if (prevTheme.isDark) {
            themeColors.darkNavigationBarColor()
        } else {
            themeColors.lightNavigationBarColor()
        }

        val nextColor = if (selectedTheme.isDark) {
            themeColors.darkNavigationBarColor()
        } else {
            themeColors.lightNavigationBarColor()
        }

        val intermediateColor = argbEvaluator.evaluate(progress, prevColor, nextColor) as Int
        window.navigationBarColor = intermediateColor

        WindowCompat.getInsetsController(
            window,
            window.decorView
        ).isAppearanceLightNavigationBars = !selectedTheme.isDark
    }

    /**
     * The bar color is set on every API level, but the light-icon flag is set only from API 23.
     */
    private fun applyStatusBarColor(progress: Float) {
        val prevColor = if (prevTheme.isDark) {
            themeColors.darkStatusBarColor()
        } else {
            themeColors.lightStatusBarColor()
        }

        val nextColor = if (selectedTheme.isDark) {
            themeColors.darkStatusBarColor()
        } else {
            themeColors.lightStatusBarColor()
        }

        val intermediateColor = argbEvaluator.evaluate(progress, prevColor, nextColor) as Int
        window.statusBarColor = intermediateColor

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            WindowCompat.getInsetsController(
                window,
                window.decorView
            ).isAppearanceLightStatusBars = !selectedTheme.isDark
        }
    }

    /**
     * The title and close icon tint are blended. The close button's background drawable is swapped
     * outright according to the selected theme.
     */
    private fun applyButtonAndTextColors(progress: Float) {
        val prevTextColor = if (prevTheme.isDark) {
            themeColors.darkTextColor()
        } else {
            themeColors.lightTextColor()
        }

        val nextTextColor = if (selectedTheme.isDark) {
            themeColors.darkTextColor()
        } else {
            themeColors.lightTextColor()
        }

        val textColor = argbEvaluator.evaluate(progress, prevTextColor, nextTextColor) as Int

        closeButton.background =
            if (selectedTheme.isDark) {
                themeColors.darkCloseBackground()
            } else {
                themeColors.lightCloseBackground()
            }

        ImageViewCompat.setImageTintList(closeButton, ColorStateList.valueOf(textColor))
        titleView.setTextColor(textColor)
    }

    /**
     * Fragments of any other type are ignored. The activity is passed along so the static
     * companion helper can reach its private members.
     */
    private fun onFragmentAttached(
        context: ThemesActivity,
        fragmentManager: FragmentManager,
        fragment: Fragment
    ) {
        if (fragment !is ThemeFragment) {
            return
        }

        fragment.setThemeProgressListener { prevTheme, selectedTheme, progress ->
            updateThemeProgress(context, prevTheme, selectedTheme, progress)
        }
    }

    /**
     * Has an effect only when the launcher opted in. It changes AppCompat's default night mode for
     * the whole process, not just this screen.
     */
    private fun applyNightMode() {
        if (!input.supportsSystemDarkMode) {
            return
        }

        AppCompatDelegate.setDefaultNightMode(
            if (selectedTheme.isDark) {
                AppCompatDelegate.MODE_NIGHT_YES
            } else {
                AppCompatDelegate.MODE_NIGHT_NO
            }
        )
    }

    /**
     * Compares the theme the screen was opened with against the final choice. For example, opening
     * with PLUS_LIGHT and leaving on MODERN_DARK logs a change from "Plus Light" to "Modern Dark".
     */
    private fun logThemeSelection() {
        if (input.theme == selectedTheme) {
            EventLogger.log(ThemeEvents.themeKept(input.theme.logName))
        } else {
            EventLogger.log(ThemeEvents.themeChanged(input.theme.logName, selectedTheme.logName))
        }
    }

    /**
     * The fields are assigned first because every helper reads prevTheme and selectedTheme instead
     * of taking them as parameters.
     */
    protected open fun applyThemeProgress(
        prevTheme: Theme,
        selectedTheme: Theme,
        progress: Float
    ) {
        this.prevTheme = prevTheme
        this.selectedTheme = selectedTheme
        applyBackgroundViewColor(progress)
        applyButtonAndTextColors(progress)
        applyBackgroundColors(progress)

        if (input.ignoreSystemViews) {
            return
        }

        applyStatusBarColor(progress)
        applyNavigationBarColor(progress)
    }

    /**
     * The result is set before super.finish so that it is delivered to the caller.
     */
    override fun finish() {
        logThemeSelection()

        setResult(Activity.RESULT_OK, createResultIntent())
        applyNightMode()

        super.finish()
    }

    /**
     * setTheme must come before super.onCreate and setContentView so the chosen style applies to
     * the inflated views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(
            if (input.theme.isDark) {
                input.screenThemes.darkTheme
            } else {
                input.screenThemes.lightTheme
            }
        )

        requestedOrientation = if (input.supportsLandscape) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
        }

        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // Both start as the launch theme, so finishing before any progress callback logs "kept"
        // and returns the original theme.
        prevTheme = input.theme
        selectedTheme = input.theme

        clickFeedback.setup(input.isVibrationEnabled, input.isSoundEnabled)
        closeButton.setOnClickListener { onCloseClicked(this, it) }

        // On recreation the fragment manager restores the existing fragment, which the init
        // listener rewires, so a new one is added only on a first launch.
        if (savedInstanceState == null) {
            supportFragmentManager.commit {
                replace(R.id.fragmentContainer, ThemeFragment.newInstance(input))
            }
        }
    }

    /**
     * Open so subclasses can add extras. EXTRA_THEME holds the enum constant name.
     */
    protected open fun createResultIntent(): Intent {
        return Intent().apply {
            putExtra("EXTRA_THEME", selectedTheme.toString())
        }
    }

    companion object {

        /**
         * The companion helpers take the activity explicitly and call its private members. Closing
         * plays click feedback, then runs finish with its logging and result.
         */
        private fun onCloseClicked(context: ThemesActivity, view: View) {
            context.clickFeedback.play()
            context.finish()
        }

        private fun updateThemeProgress(
            context: ThemesActivity,
            prevTheme: Theme,
            selectedTheme: Theme,
            progress: Float
        ) {
            context.applyThemeProgress(prevTheme, selectedTheme, progress)
        }
    }
}
