package sk.dorvaro.ccalcpluss.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import sk.dorvaro.ccalcpluss.ListCurrenciesActivity;
import sk.dorvaro.ccalc.MainActivity;
import sk.dorvaro.ccalcpluss.helper.Currency;

/**
 * If user clicks a button on a dialog this activity closes
 * This behavior is implemented by this class by calling finish()
 * on the activity assigned
 */

public class OnClickListener implements android.content.DialogInterface.OnClickListener {
	
	/**
	 * Set with setMode before the dialog is shown; decides what a button press does.
	 */
	public static final int MODE_UPDATE = 1;
	public static final int MODE_DELETE = 2;
	public static final int MODE_NONE = -1;
	
	private Activity activity = null;
	private boolean finishOnClose = true;
	private Object payload = null;
	private int mode = MODE_NONE;

	public OnClickListener(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * @param payload the payload to set
	 */
	public void setPayload(Object payload) {
		this.payload = payload;
	}

	/**
	 * @return the finishOnClose
	 */
	public boolean isFinishOnClose() {
		return finishOnClose;
	}

	/**
	 * @param finishOnClose the finishOnClose to set
	 */
	public void setFinishOnClose(boolean finishOnClose) {
		this.finishOnClose = finishOnClose;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		// Expects activity to be a MainActivity.
		case MODE_UPDATE:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				activity.startActivity(new Intent("sk.dorvaro.ccalc.intent.action.UPDATE_INITIAL"));
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				activity.startActivity(new Intent("sk.dorvaro.ccalc.intent.action.TUTORIAL"));
				// This break, and the one after refresh, leave the switch. In update mode the
				// state is therefore not reset and the activity is not finished.
				break;
			} else if (which == DialogInterface.BUTTON_NEUTRAL) {
				activity.startActivity(new Intent("sk.dorvaro.ccalc.intent.action.PREFERENCES"));
			}
			((MainActivity) activity).refreshCursor();
			((MainActivity) activity).setSpinners(null);
			break;
		// Expects activity to be a ListCurrenciesActivity and payload a HashMap whose values are
		// Currency.
		case MODE_DELETE:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				HashMap currencies = (HashMap) payload;
				ListCurrenciesActivity listActivity = (ListCurrenciesActivity) activity;
				Set keys = currencies.keySet();
				Iterator iterator = keys.iterator();
				// One timestamp is shared by every deletion in this batch.
				long time = new Date().getTime(); 
				while (iterator.hasNext()) {
					Object key = iterator.next();
					listActivity.storeWebCurrency((Currency)currencies.get(key), time);
				}
			}
			// falls through to reset the state
		default:
			// Reached in delete mode and with no mode. Clears the state for the next dialog.
			mode = MODE_NONE;
			payload = null;
			if (finishOnClose) {
				activity.finish();
			} else {
				// Setting finishOnClose to false suppresses only one finish, then it reverts to
				// true.
				finishOnClose = true;
			}
			break;
		}
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

}
