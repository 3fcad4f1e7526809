/*
 * When a value field gains focus, it records that field's id in both the keypad listener and the
 * long-click listener. Losing focus changes nothing, so the last focused field stays the target.
 */
package sk.dorvaro.ccalc.listener;

import android.view.View;

public class ValueFocusChangeListener implements View.OnFocusChangeListener {
	
	private NumericOnKeyListener numKeyListener;
	private OnLongClickListener  longClickListener;

	public ValueFocusChangeListener(NumericOnKeyListener nkl, OnLongClickListener olcl) {
		super();
		numKeyListener = nkl;
		longClickListener = olcl;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			numKeyListener.setFocusedEditText(v.getId());
			longClickListener.setFocusedEditText(v.getId());
		}		
	}

}
