/*
 * Handles every button of a dialog, with the behavior chosen by an action set through setAction
 * before the click and any payload set through setData. For the initial update, positive, negative
 * and neutral start the update, tutorial and preferences intents; except after negative, it
 * refreshes the cursor and spinners on MainActivity and leaves the activity open. For the
 * remaining update, positive inserts every currency in the map. It then continues into the default
 * path, which clears the action and data and finishes the activity unless finishing was switched
 * off for this one click.
 */
package sk.dorvaro.ccalc.listener;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import sk.dorvaro.ccalc.ListCurrenciesActivity;
import sk.dorvaro.ccalc.MainActivity;
import sk.dorvaro.ccalc.helper.Currency;

public class OnClickListener implements DialogInterface.OnClickListener {
	
	public static final int ACTION_NONE = -1;
	public static final int ACTION_UPDATE_INITIAL = 1;
	public static final int ACTION_UPDATE_REST = 2;
	
	private Activity activity;
	private Object data;
	private boolean finishActivity = true;
	private int action = ACTION_NONE;

	public OnClickListener(Activity a) {
		super();
		activity = a;
	}

	public void setData(Object o) {
		data = o;
	}

	public boolean isFinishActivity() {
		return finishActivity;
	}

	public void setFinishActivity(boolean finishActivity) {
		this.finishActivity = finishActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// ACTION_NONE and any unknown action go straight to the default path.
		switch (action) {
		case ACTION_UPDATE_INITIAL:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				activity.startActivity(new Intent("sk.dorvaro.ccalc.intent.action.UPDATE_INITIAL"));
			} else {
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					activity.startActivity(new Intent("sk.dorvaro.ccalc.intent.action.TUTORIAL"));
					// A negative click leaves here, skipping the cursor and spinner refresh below.
					break;
				} else {
					if (which == DialogInterface.BUTTON_NEUTRAL) {
						activity.startActivity(new Intent("sk.dorvaro.ccalc.intent.action.PREFERENCES"));
					}
				}
			}
			((MainActivity)activity).refreshCursor();
			((MainActivity)activity).setSpinners(null);
			break;
		case ACTION_UPDATE_REST:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				@SuppressWarnings("unchecked")
				HashMap<String, Currency> currs = (HashMap<String, Currency>) data;
				ListCurrenciesActivity lca = (ListCurrenciesActivity) activity;
				Set<String> set = currs.keySet();
				Iterator<String> iter = set.iterator();
				// One timestamp is taken before the loop, so every row from this update gets the
				// same modified time.
				long modified = (new Date()).getTime();
				while (iter.hasNext()) {
					lca.insert(currs.get(iter.next()), modified);
				}
			}
		// Also reached from ACTION_UPDATE_REST, since that case has no break.
		default:
			action = ACTION_NONE;
			data = null;
			// finishActivity only applies to a single click: false keeps the activity open once
			// and then resets to true.
			if (finishActivity) {
				activity.finish();
			}
			else {
				finishActivity = true;
			} 
			break;
		}
	}

	public void setAction(int action) {
		this.action = action;
	}

}
