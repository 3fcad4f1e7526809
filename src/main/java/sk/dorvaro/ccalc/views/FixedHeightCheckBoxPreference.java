/*
 * Check-box preference row with a minimum height, and with title and summary text sizes taken from
 * dimension resources. The row still grows to fit its content.
 */
package sk.dorvaro.ccalc.views;

import android.content.Context;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import sk.dorvaro.ccalc.R;

public class FixedHeightCheckBoxPreference extends CheckBoxPreference {

    public FixedHeightCheckBoxPreference(Context context) {
        super(context);
    }

    public FixedHeightCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedHeightCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        Resources r = getContext().getResources();
        View view = super.onCreateView(parent);

        int minHeight = r.getDimensionPixelSize(R.dimen.checkbox_preference_min_height);
        view.setMinimumHeight(minHeight);
        // AbsListView params suit a row inside a list. The width fills the list, and WRAP_CONTENT
        // lets a long summary make the row taller than the minimum.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        // Dimensions come back in pixels, hence the PX unit, which keeps them from being scaled
        // twice.
        float textSize = getContext().getResources().getDimension(R.dimen.checkbox_preference_text_size);
        TextView title = view.findViewById(android.R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        float summarySize = getContext().getResources().getDimension(R.dimen.checkbox_preference_summary_size);
        // The inflated layout must contain both a title and a summary view.
        TextView summary = view.findViewById(android.R.id.summary);
        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySize);

        return view;
    }
}
