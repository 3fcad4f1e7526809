/*
 * Forwards key releases on a view to the main activity's updateEditTexts. It acts only on
 * ACTION_UP, so one keystroke triggers one update, and it returns false so the view still handles
 * the key itself.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.view.KeyEvent;
import android.view.View;

import sk.dorvaro.ccalcpluss.MainActivity;

public class CalculateKeyListener implements android.view.View.OnKeyListener {
	
	MainActivity activity = null;

	public CalculateKeyListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			activity.updateEditTexts(v);
		}
		return false;
	}

}
