/*
 * Turns clicks on the on-screen keypad into key down and up events sent to the value field that
 * last had focus, which is t_value1 if none has been recorded yet. The field then reacts as if the
 * key had been typed. Each dispatched key also raises a short vibration notification when the
 * vibration preference allows it.
 */
package sk.dorvaro.ccalc.listener;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import sk.dorvaro.ccalc.MainActivity;
import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalc.helper.Prefs;

public class NumericOnKeyListener implements View.OnClickListener {
	
	private MainActivity activity = null;
	/**
	 * -1 means no field has been reported yet; onClick then falls back to t_value1.
	 */
	private int focusedEditText = -1;
	/**
	 * Notification vibration pattern: wait 10 ms, then vibrate for 50 ms.
	 */
	private static final long[] shortVibes = {10, 50};
	/**
	 * Static and shared by all instances; each constructor sets the same pattern again.
	 */
	private static Notification notif = new Notification();
	private static final KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.PREDICTIVE);

	public NumericOnKeyListener(MainActivity a) {
		super();
		activity = a;
		notif.vibrate = shortVibes;
	}

	public int getFocusedEditText() {
		return focusedEditText;
	}

	public void setFocusedEditText(int focusedEditText) {
		this.focusedEditText = focusedEditText;
	}

	@Override
	public void onClick(View v) {
		int keyCode = -1;
		if (focusedEditText == -1) {
			focusedEditText = R.id.t_value1;
		}
		switch (v.getId()) {
		case R.id.b_backspace:
			keyCode = KeyEvent.KEYCODE_DEL;
			break;
		case R.id.b_7:
			keyCode = KeyEvent.KEYCODE_7;
			break;
		case R.id.b_8:
			keyCode = KeyEvent.KEYCODE_8;
			break;
		case R.id.b_9:
			keyCode = KeyEvent.KEYCODE_9;
			break;
		case R.id.b_4:
			keyCode = KeyEvent.KEYCODE_4;
			break;
		case R.id.b_5:
			keyCode = KeyEvent.KEYCODE_5;
			break;
		case R.id.b_6:
			keyCode = KeyEvent.KEYCODE_6;
			break;
		case R.id.b_1:
			keyCode = KeyEvent.KEYCODE_1;
			break;
		case R.id.b_2:
			keyCode = KeyEvent.KEYCODE_2;
			break;
		case R.id.b_3:
			keyCode = KeyEvent.KEYCODE_3;
			break;
		case R.id.b_0:
			keyCode = KeyEvent.KEYCODE_0;
			break;
		case R.id.b_ok:
			keyCode = KeyEvent.KEYCODE_ENTER;
			break;
		case R.id.b_comma:
			// The preferred separator's first character is turned into key events through the
			// character map. It is sent only if the field does not already contain the separator,
			// so a second press on "3.5" does nothing.
			String decSep = Prefs.getDecimalSeparator(activity);
			char[] chars = { decSep.charAt(0) };
			KeyEvent[] keyEvs = map.getEvents(chars);
			if (!((EditText)activity.findViewById(focusedEditText)).getText().toString().contains(decSep)) {
				keyCode = keyEvs[0].getKeyCode();
			}
			break;
		}
		// A button with no mapping leaves -1, so nothing is sent and the device does not vibrate.
		if (keyCode != -1) {
			((EditText)activity.findViewById(focusedEditText)).dispatchKeyEvent( new KeyEvent(KeyEvent.ACTION_DOWN, keyCode) );
			((EditText)activity.findViewById(focusedEditText)).dispatchKeyEvent( new KeyEvent(KeyEvent.ACTION_UP, keyCode) );
			vibrate();
		}
	}
	
	// vibrates through a notification carrying a short vibration pattern
	private void vibrate() {
		// Uses a fixed notification id, so each call replaces the previous notification rather
		// than adding another.
		if (Prefs.isVibrationAllowed(activity)) {
			NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
			notificationManager.notify(R.string.app_name, notif);
		}
	}

}
