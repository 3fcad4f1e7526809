/*
 * Turns taps on the on-screen keypad into key events. Digit, OK, backspace and separator buttons
 * become a down/up KeyEvent pair sent to the target EditText, which is t_value1 until setTargetId
 * picks another. The other buttons vibrate and then open the about, list or settings screens, the
 * market page, or the app list. Vibration goes through a shared static Notification that carries a
 * vibrate pattern, posted only when the vibrate setting is on.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixnotro.MoreApps;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.AboutActivity;
import sk.dorvaro.ccalcpluss.MainActivity;
import sk.dorvaro.ccalcpluss.helper.Prefs;

public class NumericOnKeyListener implements View.OnClickListener {
	
	/**
	 * Vibrate pattern: wait 10 ms, then vibrate for 50 ms.
	 */
	private static final long[] VIBRATE_PATTERN = new long[] {10, 50};

	private MainActivity mainActivity = null;
	/**
	 * Static, so all instances share it; each constructor sets the same pattern again.
	 */
	private static Notification notification = new Notification();
	/**
	 * Loads the virtual keyboard character map, used to find the key events that type the
	 * separator.
	 */
	private static final KeyCharacterMap keyCharMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
	/**
	 * -1 means no target has been chosen; onClick then uses t_value1 and stores it.
	 */
	private int targetId = -1;
	
	public NumericOnKeyListener(MainActivity activity) {
		mainActivity = activity;
		notification.vibrate = VIBRATE_PATTERN;
	}
	
	/**
	 * @return the targetId
	 */
	public int getTargetId() {
		return targetId;
	}

	/**
	 * @param targetId the targetId to set
	 */
	public void setTargetId(int targetId) {
		this.targetId = targetId;
	}

	@Override
	public void onClick(View view) {
		// -1 marks "nothing to type", which also skips the vibration at the end.
		int keyCode = -1;
		switch (view.getId()) {
		case R.id.b_0:
			keyCode = KeyEvent.KEYCODE_0;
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
		case R.id.b_4:
			keyCode = KeyEvent.KEYCODE_4;
			break;
		case R.id.b_5:
			keyCode = KeyEvent.KEYCODE_5;
			break;
		case R.id.b_6:
			keyCode = KeyEvent.KEYCODE_6;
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
		case R.id.b_ok:
			keyCode =  KeyEvent.KEYCODE_ENTER;
			break;
		case R.id.b_backspace:
			keyCode =  KeyEvent.KEYCODE_DEL;
			break;
		case R.id.b_comma:
			char[] commaArray = new char[1];
			String sepString = Prefs.getDecimalSeparator(mainActivity);
			// Only the separator's first character is typed. getDecimalSeparator never returns an
			// empty string, so charAt(0) always has a character to read.
			commaArray[0] = sepString.charAt(0);
			// getEvents gives the key events the virtual keyboard would send for that character,
			// and only the first one's key code is used. The target is resolved with the same
			// fallback as below, because targetId may still be -1 at this point. If the text
			// already has a separator, keyCode stays -1.
			KeyEvent[] events = keyCharMap.getEvents(commaArray);
			// only one decimal separator per value
			if (!((EditText) mainActivity.findViewById(targetId == -1 ? R.id.t_value1 : targetId)).getText().toString().contains(sepString)) {
				keyCode = events[0].getKeyCode();
			}
			break;
		case R.id.b_about:
			// The navigation buttons return early, so they never set targetId or send a key.
			vibrateIfEnabled();
			mainActivity.startActivity(new Intent("sk.dorvaro.ccalc.intent.action.ABOUT"));
			return;
		case R.id.b_list:
			vibrateIfEnabled();
			mainActivity.startActivity(new Intent("sk.dorvaro.ccalc.intent.action.LIST"));
			return;
		case R.id.b_options:			
			vibrateIfEnabled();
			mainActivity.startActivity(new Intent("sk.dorvaro.ccalc.intent.action.PREFERENCES"));
			return;
		case R.id.b_mail:
			vibrateIfEnabled();
			AboutActivity.openMarketPage(mainActivity);
			return;
		case R.id.b_more_apps:
			vibrateIfEnabled();
			MoreApps.showList(mainActivity);
			return;
		}
		// Stores the default, so later taps and the separator check use t_value1 directly.
		if (targetId == -1) {
			targetId = R.id.t_value1;
		}
		// Sending ACTION_DOWN and then ACTION_UP makes the EditText see a full keystroke. The up
		// event also reaches any key listener on that view that acts on ACTION_UP.
		if (keyCode != -1) {
			((EditText) mainActivity.findViewById(targetId)).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			((EditText) mainActivity.findViewById(targetId)).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			vibrateIfEnabled();
		}
	}

	/**
	 * Posting under the same app_name id each time replaces the previous notification rather than
	 * adding another.
	 */
	private void vibrateIfEnabled() {
		if (Prefs.isVibrateEnabled(mainActivity)) {
			((NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(R.string.app_name, notification);
		}
	}
	

}
