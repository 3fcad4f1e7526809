/*
 * Preference category header whose title text size comes from a dimension resource rather than the
 * default style.
 */
package sk.dorvaro.ccalc.views;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sk.dorvaro.ccalc.R;

public class CustomPreferenceCategory extends PreferenceCategory {

    public CustomPreferenceCategory(Context context) {
        super(context);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        // getDimension already returns pixels scaled for the screen, so setTextSize uses
        // COMPLEX_UNIT_PX to avoid scaling the size a second time. The inflated view must contain
        // android.R.id.title.
        float textSize = getContext().getResources().getDimension(R.dimen.settings_category_text_size);
        TextView title = view.findViewById(android.R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return view;
    }
}
