/*
 * Clears all four value fields when the backspace button is long-pressed. It also holds the id of
 * the value field that last had focus, which ValueFocusChangeListener keeps current through
 * setLastFocusedId.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.view.View;
import android.widget.EditText;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.MainActivity;

/**
 * Application level listener for long click events.
 */
public class OnLongClickListener implements View.OnLongClickListener {
    private MainActivity activity;
    /**
     * -1 means no field has reported focus yet.
     */
    private int lastFocusedId = -1;

    public OnLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // Until a focus change is reported, the first value field counts as the last focused one.
        if(lastFocusedId == -1) {
            setLastFocusedId(R.id.t_value1);
        }
        switch(v.getId()) {
            case R.id.b_backspace:
                ((EditText) activity.findViewById(R.id.t_value1)).setText("");
                ((EditText) activity.findViewById(R.id.t_value2)).setText("");
                ((EditText) activity.findViewById(R.id.t_value3)).setText("");
                ((EditText) activity.findViewById(R.id.t_value4)).setText("");
                break;
            default:
                break;
        }
        // Returning false leaves the long click unconsumed, for any button.
        return false;
    }

    public int getLastFocusedId() {
        return lastFocusedId;
    }

    public void setLastFocusedId(int lastFocusedId) {
        this.lastFocusedId = lastFocusedId;
    }
}
