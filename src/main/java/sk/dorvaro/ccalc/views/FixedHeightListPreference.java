/*
 * List preference row that reuses the check-box preference's height and text-size dimensions.
 * Unlike that row, its height is fixed at the minimum.
 */
package sk.dorvaro.ccalc.views;

import android.content.Context;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import sk.dorvaro.ccalc.R;

public class FixedHeightListPreference extends ListPreference{

    public FixedHeightListPreference(Context context) {
        super(context);
    }

    public FixedHeightListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        Resources r = getContext().getResources();
        View view = super.onCreateView(parent);

        int minHeight = r.getDimensionPixelSize(R.dimen.checkbox_preference_min_height);
        view.setMinimumHeight(minHeight);
        // The height is exactly minHeight, so unlike the check-box variant's WRAP_CONTENT, this
        // row never grows taller for a longer summary.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, minHeight));

        // The size is already in pixels, hence COMPLEX_UNIT_PX.
        float textSize = getContext().getResources().getDimension(R.dimen.checkbox_preference_text_size);
        TextView title = view.findViewById(android.R.id.title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        float summarySize = getContext().getResources().getDimension(R.dimen.checkbox_preference_summary_size);
        // The inflated layout must contain a summary view as well as the title.
        TextView summary = view.findViewById(android.R.id.summary);
        summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summarySize);

        return view;
    }
}
