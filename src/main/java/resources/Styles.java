package resources;

import com.zenrolio.foundation.android.userinteraction.R;

public final class Styles {
    private Styles() {
    }

    public static final int themesLight = R.style.Theme_Foundation_Themes_Light;
    public static final int themesDark = R.style.Theme_Foundation_Themes_Dark;
    public static final int promoteThemesTheme = R.style.Theme_Foundation_Translucent;
}
