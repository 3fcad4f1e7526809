/*
 * Shows four theme previews with images from the parcelled input and tracks which theme is
 * selected. A click on another preview starts a 300 ms animator whose fraction goes to
 * showProgress, which updates every preview and, depending on input.dynamicChanges, tells the
 * listener. The selection is saved by theme name and restored in place of input.theme after
 * recreation.
 */
package com.zenrolio.foundation.android.userinteraction.themes

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.BundleCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.zenrolio.foundation.android.userinteraction.R
import com.zenrolio.foundation.android.userinteraction.themes.ThemesActivity.Theme
import com.zenrolio.foundation.android.userinteraction.themes.databinding.FragmentThemesBinding

/**
 * The four theme previews. Tapping one selects its theme: the previews and the listener follow
 * the change from the previous theme with a progress from 0 to 1.
 */
internal class ThemeFragment : Fragment() {

    private var listener: ((prev: Theme, selected: Theme, progress: Float) -> Unit)? = null
    private lateinit var selectedTheme: Theme

    /**
     * Read anew from the arguments on each access, including every animation frame in
     * showProgress.
     */
    private val input: ThemesActivity.ChangeTheme.Input
        get() = checkNotNull(
            BundleCompat.getParcelable(requireArguments(), KEY_INPUT, ThemesActivity.ChangeTheme.Input::class.java)
        )

    fun setThemeProgressListener(listener: (prev: Theme, selected: Theme, progress: Float) -> Unit) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_themes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val binding = FragmentThemesBinding.bind(view)
        val input = input
        // Pairs each theme with its preview, so the click handlers and showProgress find a theme's
        // view through it.
        val previews = mapOf(
            Theme.PLUS_LIGHT to binding.firstPreview,
            Theme.PLUS_DARK to binding.secondPreview,
            Theme.MODERN_LIGHT to binding.thirdPreview,
            Theme.MODERN_DARK to binding.fourthPreview,
        )
        previews.getValue(Theme.PLUS_LIGHT).setImageResource(input.previews.plusLight)
        previews.getValue(Theme.PLUS_DARK).setImageResource(input.previews.plusDark)
        previews.getValue(Theme.MODERN_LIGHT).setImageResource(input.previews.modernLight)
        previews.getValue(Theme.MODERN_DARK).setImageResource(input.previews.modernDark)
        binding.previewGroup.isVisible = input.plusThemesEnabled

        // A saved name wins over the input; Theme.valueOf throws if the saved name matches no
        // constant.
        selectedTheme = savedInstanceState?.getString(KEY_SELECTED)?.let { Theme.valueOf(it) } ?: input.theme
        // prev equals selected at progress 1, so the previews show the settled state and the
        // listener, if already set, hears the starting theme.
        showProgress(previews, selectedTheme, selectedTheme, 1f)
        previews.forEach { (theme, preview) ->
            preview.setOnClickListener {
                if (theme != selectedTheme) {
                    // prevTheme and theme are captured per click, so each animator keeps its own
                    // pair even after selectedTheme changes again.
                    val prevTheme = selectedTheme
                    selectedTheme = theme
                    ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = SELECTION_MILLIS
                        addUpdateListener { showProgress(previews, prevTheme, theme, it.animatedFraction) }
                        start()
                    }
                }
            }
        }
    }

    private fun showProgress(previews: Map<Theme, ThemePreview>, prev: Theme, selected: Theme, progress: Float) {
        previews.forEach { (theme, preview) ->
            preview.animateSelection(theme == selected, theme == prev, selected.isDark, prev.isDark, progress)
        }
        // Without dynamic changes the screen takes the new colours only once the selection is made.
        if (input.dynamicChanges || progress == 1f) {
            // With dynamicChanges off, frames at fractions such as 0.2 or 0.7 reach only the
            // previews; the listener hears just the final frame at 1.
            listener?.invoke(prev, selected, progress)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // selectedTheme is set only in onViewCreated; the check avoids reading it uninitialized
        // when state is saved before the view was created.
        if (this::selectedTheme.isInitialized) outState.putString(KEY_SELECTED, selectedTheme.name)
    }

    companion object {
        private const val KEY_INPUT = "EXTRA_INPUT"
        private const val KEY_SELECTED = "KEY_SELECTED"
        private const val SELECTION_MILLIS = 300L

        fun newInstance(input: ThemesActivity.ChangeTheme.Input) = ThemeFragment().apply {
            arguments = Bundle().apply { putParcelable(KEY_INPUT, input) }
        }
    }
}
