/*
 * Parcelable settings for the theme promotion screen: its window style, preview image, the
 * theme-picker activity to open with its optional input, and click feedback flags. @JvmOverloads
 * gives Java callers overloads that use the defaults. Two derived fields are not written to the
 * parcel and are rebuilt whenever an instance is constructed, including when it is read back from
 * a parcel.
 */
package com.zenrolio.foundation.android.userinteraction.themes

import android.app.Activity
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StyleRes
import com.zenrolio.foundation.android.ApplicationDelegateBase
import com.zenrolio.foundation.android.userinteraction.R
import themescommon.ThemesState
import userexperience.UserExperienceSettings
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
internal class PromoteThemesConfig @JvmOverloads constructor(
    @StyleRes val styleResId: Int = R.style.Theme_Foundation_Translucent,
    @DrawableRes val themesPreviews: Int,
    val themesInput: ThemesActivity.ChangeTheme.Input?,
    val themesActivityClass: Class<out Activity> = ThemesActivity::class.java,
    val themesChangedByOldUser: Boolean = false,
    val themesChangedByUser: Boolean,
    val showAlwaysInDebug: Boolean = false,
    val showAlways: Boolean = false,
    val promoteThemesThreshold: Int = 10,
    val isVibrationEnabled: Boolean = false,
    val isSoundEnabled: Boolean = false,
) : Parcelable {

    /**
     * Read from the application delegate singleton each time an instance is built, so that
     * singleton must be ready before a config is created or unparcelled.
     */
    @IgnoredOnParcel
    private val userExperienceSettings: UserExperienceSettings =
        ApplicationDelegateBase.getInstance().userExperienceSettings

    /**
     * Built only from the two theme-change flags, which are parcelled, so this state is reproduced
     * after unparcelling.
     */
    @IgnoredOnParcel
    private val themesState: ThemesState = ThemesState(
        themesChangedByOldUser = themesChangedByOldUser,
        themesChangedByUser = themesChangedByUser,
    )
}
