/*
 * On gaining focus, a value field's id becomes both the numeric key listener's target and the
 * long-click listener's last-focused id, and the field gets the alternate_screen_b background; on
 * losing focus it gets alternate_screen_o.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.view.View;

import sk.dorvaro.ccalc.R;

/**
 * Application level listener for changes of focus of input fields.
 */
public class ValueFocusChangeListener implements View.OnFocusChangeListener {
    private OnLongClickListener longClickListener;
    private NumericOnKeyListener numericListener;

    public ValueFocusChangeListener(NumericOnKeyListener numericListener, OnLongClickListener longClickListener) {
        this.numericListener = numericListener;
        this.longClickListener = longClickListener;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus changes only the background, so both stored ids keep pointing at this field
        // until another one gains focus.
        if (hasFocus) {
            numericListener.setTargetId(v.getId());
            longClickListener.setLastFocusedId(v.getId());
            v.setBackgroundResource(R.drawable.alternate_screen_b);
        }
        else {
            v.setBackgroundResource(R.drawable.alternate_screen_o);
        }
    }
}
