package resources;

import com.zenrolio.foundation.android.userinteraction.R;

public final class Layouts {
    private Layouts() {
    }

    public static final int activityThemes = R.layout.activity_themes;
    public static final int promoteThemesScreen = R.layout.promote_themes_screen;
    public static final int interactionDialog = R.layout.interaction_dialog;
}
