package utils;

import android.content.Context;
import android.widget.ImageView;

import java.util.Locale;

import sk.dorvaro.ccalc.R;

/** Shows a currency's flag: the drawable named "c" plus the lower-case code, else no_flag. */
public final class FlagLoader {

    private FlagLoader() {}

    public static void loadFlag(Context context, ImageView imageView, String code) {
        int id = context.getResources().getIdentifier(
                "sk.dorvaro.ccalc:drawable/c" + code.toLowerCase(Locale.ROOT), null, null);
        imageView.setImageResource(id != 0 ? id : R.drawable.no_flag);
    }
}
