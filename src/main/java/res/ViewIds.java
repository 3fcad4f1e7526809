package res;

import com.zenrolio.foundation.android.userinteraction.R;

/**
 * View ids of the foundation layouts (themes, promote themes, interaction dialog), under the names
 * their screens and bindings use.
 */
public final class ViewIds {
    private ViewIds() {
    }

    // activity_themes
    public static final int root = R.id.root;
    public static final int relativeLayout = R.id.root;
    public static final int background = R.id.background;
    public static final int panel = R.id.panel;
    public static final int closeButton = R.id.closeButton;
    public static final int imageButton = R.id.closeButton;
    public static final int title = R.id.title;
    public static final int titleView = R.id.title;
    public static final int separatorView = R.id.separatorView;
    public static final int fragmentContainer = R.id.fragmentContainer;

    // promote_themes_screen (title and closeButton above)
    public static final int themesPreview = R.id.themesPreview;
    public static final int imageView = R.id.themesPreview;
    public static final int chooseThemeButton = R.id.chooseThemeButton;
    public static final int redistButton = R.id.chooseThemeButton;
    public static final int frameLayout = R.id.closeButton;

    // fragment_themes
    public static final int firstLabel = R.id.firstLabel;
    public static final int secondLabel = R.id.secondLabel;
    public static final int firstPreview = R.id.firstPreview;
    public static final int secondPreview = R.id.secondPreview;
    public static final int thirdPreview = R.id.thirdPreview;
    public static final int fourthPreview = R.id.fourthPreview;
    public static final int previewGroup = R.id.previewGroup;
    public static final int barrier = R.id.barrier;
    public static final int firstSpace = R.id.firstSpace;
    public static final int secondSpace = R.id.secondSpace;
    public static final int thirdSpace = R.id.thirdSpace;
    public static final int fourthSpace = R.id.fourthSpace;
    public static final int fifthSpace = R.id.fifthSpace;
    public static final int sixthSpace = R.id.sixthSpace;
    public static final int startGuideline = R.id.startGuideline;
    public static final int centerGuideline = R.id.centerGuideline;
    public static final int endGuideline = R.id.endGuideline;
    public static final int bottomGuideline = R.id.bottomGuideline;

    // interaction_dialog (root above)
    public static final int konfetti = R.id.konfetti;
    public static final int overlay = R.id.overlay;
    public static final int container = R.id.container;
}
