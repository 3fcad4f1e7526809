package resources;

import com.zenrolio.foundation.android.userinteraction.R;

public final class Drawables {
    private Drawables() {
    }

    public static final int confettiFirstShape = R.drawable.confetti_first_shape;
    public static final int confettiSecondShape = R.drawable.confetti_second_shape;
    public static final int confettiThirdShape = R.drawable.confetti_third_shape;
    public static final int dialogBackground = R.drawable.dialog_background;
    public static final int sheetBackground = R.drawable.sheet_background;
    public static final int themePreviewArrow = R.drawable.theme_preview_arrow;
}
