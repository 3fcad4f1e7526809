package sk.dorvaro.ccalc;

import utils.ThemeProvider;

/** The main converter screen (the launcher). */
public class ConvertActivity extends BaseMainActivity {

    @Override
    protected void setupViews() {}

    @Override
    protected String getThemeName() {
        return getString(ThemeProvider.getThemeNameRes());
    }
}
