package themescommon

/**
 * Whether the user has changed the theme: before (an old user) or in this version.
 */
data class ThemesState(val themesChangedByOldUser: Boolean, val themesChangedByUser: Boolean)
