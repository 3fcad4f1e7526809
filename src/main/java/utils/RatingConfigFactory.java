package utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenrolio.foundation.android.userinteraction.rating.RatingConfig;

/** The rating screen's configuration: the app's store page, the given style, the current theme. */
public final class RatingConfigFactory {

    private RatingConfigFactory() {}

    public static RatingConfig create(Context context, int styleRes) {
        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        return new RatingConfig.RatingConfigBuilder(storeIntent)
                .setStyleResId(styleRes)
                .setDarkTheme(ThemeProvider.isDarkTheme())
                .build();
    }
}
