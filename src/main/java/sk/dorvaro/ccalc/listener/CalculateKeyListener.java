/*
 * On each key release in the view it watches, it asks the main activity to recompute the other
 * fields from that view. Returning false leaves the key unconsumed, so the view still handles it.
 */
package sk.dorvaro.ccalc.listener;

import android.view.KeyEvent;
import android.view.View;

import sk.dorvaro.ccalc.MainActivity;

public class CalculateKeyListener implements View.OnKeyListener {

	MainActivity activity;
	
	public CalculateKeyListener(MainActivity a) {
		super();
		activity = a;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			activity.updateEditTexts(v);
		}
		return false;
	}

}
