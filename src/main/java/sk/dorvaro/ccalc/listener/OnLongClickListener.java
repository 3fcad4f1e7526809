/*
 * A long press on backspace clears all four value fields. Returning false reports the long press
 * as not consumed.
 */
package sk.dorvaro.ccalc.listener;

import android.view.View;
import android.widget.EditText;

import sk.dorvaro.ccalc.MainActivity;
import sk.dorvaro.ccalc.R;

public class OnLongClickListener implements android.view.View.OnLongClickListener {
	
	private MainActivity activity = null;
	private int focusedEditText = -1;

	public OnLongClickListener(MainActivity a) {
		super();
		activity = a;
	}

	@Override
	public boolean onLongClick(View v) {
		// The focused id is only given its t_value1 default here; clearing always covers all four
		// fields whatever it holds.
		if (focusedEditText == -1) {
			focusedEditText = R.id.t_value1;
		}
		switch (v.getId()) {
		case R.id.b_backspace:
			((EditText)activity.findViewById(R.id.t_value1)).setText("");
			((EditText)activity.findViewById(R.id.t_value2)).setText("");
			((EditText)activity.findViewById(R.id.t_value3)).setText("");
			((EditText)activity.findViewById(R.id.t_value4)).setText("");
			break;
		}
		return false;
	}

	public int getFocusedEditText() {
		return focusedEditText;
	}

	public void setFocusedEditText(int focusedEditText) {
		this.focusedEditText = focusedEditText;
	}

}
