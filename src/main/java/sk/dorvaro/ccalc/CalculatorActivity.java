package sk.dorvaro.ccalc;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;

import sk.dorvaro.ccalc.helper.Prefs;

/**
 * Calculator keypad. Digits, the decimal separator and backspace become simulated key events sent
 * to the e_value field. OK returns the field text as the action of the result intent.
 */
public class CalculatorActivity extends Activity {
	private static final int AC_NULL = -1;
	private static final int AC_MULTIPLY = 0;
	private static final int AC_DIVIDE = 1;
	private static final int AC_PLUS = 2;
	private static final int AC_MINUS = 3;
	
	/**
	 * Static fields are shared by every instance of this activity. onCreate resets them.
	 */
	private static int lastAction;
	private static boolean pressed;
	private static boolean actionSelected;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);
		
		// static notificaion for repeated vibration on btn press
		notif.vibrate = shortVibes;
		
		// initialize the BigDecimal value to be null
		value = null;
		
		// disable soft keyboard on start of activity
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// disable default keyboard for EditText object with ID e_value
		((EditText) findViewById(R.id.e_value)).setInputType(InputType.TYPE_NULL);
		
		lastAction = AC_NULL;
		pressed = true;
		actionSelected = false;
		// With -1, the first C press only clears the field because neither C branch matches. A
		// digit sets 0; the first C press or "=" sets 1.
		c_pressed = -1;	// C was not pressed yet
	}	

	protected void onStart() {
		super.onStart();
		
		// association with EditText, which will receive all simulated key events
		text = findViewById(R.id.e_value);
		
		// Intent that started the activity with some data set calculator's content
		Intent i = getIntent();
		if (i != null && i.hasExtra("value")) {
			text.setText(i.getStringExtra("value")); 
			i.removeExtra("value");	// a later onStart keeps the typed entry
		}
		
		// set OnClickListeners to buttons
		findViewById(R.id.b_backspace).setOnClickListener(listener);
		// A long press clears the field, the stored operand, the operator and the hint. Returning
		// false leaves the event unconsumed.
		findViewById(R.id.b_backspace).setOnLongClickListener(new View.OnLongClickListener() {
			
			public boolean onLongClick(View v) {
				text.setText("");
				value = null;
				lastAction = AC_NULL;
				setHint(999);	// clears the hint
				vibrate();
				return false;
			}
		});
		findViewById(R.id.b_c).setOnClickListener(listener);
		findViewById(R.id.b_plusminus).setOnClickListener(listener);
		findViewById(R.id.b_percent).setOnClickListener(listener);
		findViewById(R.id.b_multiply).setOnClickListener(listener);
		findViewById(R.id.b_0).setOnClickListener(listener);
		findViewById(R.id.b_1).setOnClickListener(listener);
		findViewById(R.id.b_2).setOnClickListener(listener);
		findViewById(R.id.b_3).setOnClickListener(listener);
		findViewById(R.id.b_4).setOnClickListener(listener);
		findViewById(R.id.b_5).setOnClickListener(listener);
		findViewById(R.id.b_6).setOnClickListener(listener);
		findViewById(R.id.b_7).setOnClickListener(listener);
		findViewById(R.id.b_8).setOnClickListener(listener);
		findViewById(R.id.b_9).setOnClickListener(listener);
		findViewById(R.id.b_minus).setOnClickListener(listener);
		findViewById(R.id.b_plus).setOnClickListener(listener);
		findViewById(R.id.b_divide).setOnClickListener(listener);
		findViewById(R.id.b_dot).setOnClickListener(listener);
		findViewById(R.id.b_equals).setOnClickListener(listener);
		findViewById(R.id.b_ok).setOnClickListener(listener);
		
		((Button) findViewById(R.id.b_dot)).setText(Prefs.getDecimalSeparator(this));
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		public void onClick(View v) {
			// -1 means no key is dispatched at the end of onClick. Only digits, the separator and
			// backspace set a real keycode.
			keycode = -1;	// out of supported range
		
			switch (v.getId()) {
			case R.id.b_backspace: {
				if (text.getText().length() > 0) {
					keycode = KeyEvent.KEYCODE_DEL;
				}
				break;
			}
			case R.id.b_c: {
				text.setText("");
				// The first C after typing clears the entry and keeps the pending operator hint. A
				// second C also drops the stored operand and the operator.
				if (c_pressed == 0) {
					setHint(lastAction);
					c_pressed = 1;	// set the C pressed count
				}
				else if (c_pressed == 1) {
					text.setText("");
					value = null;
					setHint(999);	// clears the hint
					c_pressed = 0;	// set the C pressed count
					lastAction = AC_NULL;
				}
				vibrate();
				break;
			}
			case R.id.b_plusminus: {
				if (text.length() > 0) {
					// Trailing zeros are stripped before negation, so "12.50" becomes "-12.5"
					// before user formatting.
					text.setText(MainActivity.userFormatting(CalculatorActivity.this, getNumber().stripTrailingZeros().negate().toPlainString()));
					text.setSelection(text.length());	// move cursor to last position
					vibrate();
				}
				break;
			}
			case R.id.b_percent: {
				// Percent needs a pending operator. With 200 and "+", typing 10 then % gives 0.1,
				// and doPercentAction returns 200 + 200*0.1 = 220.
				if (text.length() > 0 && lastAction != AC_NULL) {
					BigDecimal temp = getNumber().divide(BigDecimal.valueOf(100.0));
					text.setText(MainActivity.userFormatting(CalculatorActivity.this,temp.toPlainString()));
					equalsPressed(true);
				}
				break;
			}
			case R.id.b_multiply: {				
				// Chains operators: with an operand stored and digits typed since, the pending
				// operation runs first, so 2 + 3 + shows 5.
				if (value != null && !actionSelected) {
					doAction();
					formatValue();
					actionSelected = true;
				}
				// An empty field or a lone "." does not select an operator.
				if (text.getText().toString().length() > 0 && !".".equals(text.getText().toString())) {
					actionSet();
					setHint(AC_MULTIPLY);
					lastAction = AC_MULTIPLY;
				}
				break;
			}
			case R.id.b_7: {
				keycode = KeyEvent.KEYCODE_7;
				pressedKey();
				break;
			}
			case R.id.b_8: {
				keycode = KeyEvent.KEYCODE_8;
				pressedKey();
				break;
			}
			case R.id.b_9: {
				keycode = KeyEvent.KEYCODE_9;
				pressedKey();
				break;
			}
			case R.id.b_plus: {
				if (value != null && !actionSelected) {
					doAction();
					formatValue();
					actionSelected = true;
				}
				if (text.getText().toString().length() > 0 && !".".equals(text.getText().toString())) {
					actionSet();
					setHint(AC_PLUS);
					lastAction = AC_PLUS;
				}
				break;
			}
			case R.id.b_4: {
				keycode = KeyEvent.KEYCODE_4;
				pressedKey();
				break;
			}
			case R.id.b_5: {
				keycode = KeyEvent.KEYCODE_5;
				pressedKey();
				break;
			}
			case R.id.b_6: {
				keycode = KeyEvent.KEYCODE_6;
				pressedKey();
				break;
			}
			case R.id.b_minus: {
				if (value != null && !actionSelected) {
					doAction();
					formatValue();
					actionSelected = true;
				}
				if (text.getText().toString().length() > 0 && !".".equals(text.getText().toString())) {
					actionSet();
					setHint(AC_MINUS);
					lastAction = AC_MINUS;
				}
				break;
			}
			case R.id.b_1: {
				keycode = KeyEvent.KEYCODE_1;
				pressedKey();
				break;
			}
			case R.id.b_2: {
				keycode = KeyEvent.KEYCODE_2;
				pressedKey();
				break;
			}
			case R.id.b_3: {
				keycode = KeyEvent.KEYCODE_3;
				pressedKey();
				break;
			}
			case R.id.b_divide: {
				if (value != null && !actionSelected) {
					doAction();
					formatValue();
					actionSelected = true;
				}
				if (text.getText().toString().length() > 0 && !".".equals(text.getText().toString())) {
					actionSet();
					setHint(AC_DIVIDE);
					lastAction = AC_DIVIDE;
				}
				break;
			}
			case R.id.b_dot: {
				String decSep = Prefs.getDecimalSeparator(CalculatorActivity.this);
				char[] chars = {decSep.charAt(0)};
				// Turns the decimal separator character into a key code through the loaded key
				// map, so the same key-event path as the digits inserts it. Only the first
				// character is used, and it is not inserted if already present.
				KeyEvent[] keyEvs = map.getEvents(chars);
				
				if (!text.getText().toString().contains(decSep)) {
					keycode = keyEvs[0].getKeyCode();
				}
				pressedKey();
				break;
			}
			case R.id.b_0: {
				keycode = KeyEvent.KEYCODE_0;
				pressedKey();
				break;
			}
			case R.id.b_equals: {
				equalsPressed(false);
				c_pressed = 1;	// set the C pressed count
				break;
			}
			case R.id.b_ok: {
				setResult(RESULT_OK, new Intent().setAction(text.getText().toString()));
				finish();
				break;
			}			
			}
			
			if (keycode != -1) {	// if one of numerical or DEL keycode, dispatch it
				// Sends both down and up so the EditText handles a complete key press.
				text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,	keycode));
				text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP,		keycode));
				vibrate();
			}
			
		}
	};
	private int keycode;
	private EditText text;
	
	/**
	 * Pattern for Notification.vibrate: wait 10 ms, then vibrate 50 ms.
	 */
	private static final long[] shortVibes = { 10, 50 };
	private static Notification notif = new Notification();	// reusing used notification
	
	/**
	 * Vibrate, notify the system.
	 */
	private void vibrate() {
		if (Prefs.isVibrationAllowed(this)) {
			NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			// The same notification id and object are reused, so each press replaces the earlier
			// notification.
			nm.notify(R.string.app_name, notif);
		}
	}

	private void actionSet() {
		if (text.length() > 0) {
			value = getNumber();
			// The next digit clears the field and starts the second operand; until then another
			// operator only replaces this one.
			pressed = false;
			actionSelected = true;
			vibrate();
		}
	}
	
	/**
	 * Rounds to the user's decimal places, rounding half up, and then strips trailing zeros: with
	 * 2 places, 3.14159 shows "3.14" and 2.50 shows "2.5".
	 */
	private void formatValue() {
		if (value != null) {
			String result = MainActivity.userFormatting(this, 
					value.setScale(Prefs.getDecimal(this)
						, RoundingMode.HALF_UP)
					.stripTrailingZeros()
					.toPlainString());
			text.setText(result);
			text.setSelection(text.length());	// move cursor to last position
		}
	}

	private void pressedKey() {
		// The first digit after an operator or "=" clears the shown value and allows the next
		// operator to compute again.
		if (!pressed) {
			text.setText("");
			pressed = true;
			actionSelected = false;
		}
		c_pressed = 0;	// reset the C pressed count
		setHint(999);	// clears the hint
	}

	/**
	 * Any id not handled below, such as 999, clears the hint. AC_NULL shows "=".
	 */
	private void setHint(int hintId) {
		String hint = "";
		switch (hintId) {
		case AC_NULL:
			hint = "=";
			break;
		case AC_MULTIPLY:
			hint = "*";
			break;
		case AC_DIVIDE:
			hint = ":";
			break;
		case AC_PLUS:
			hint = "+";
			break;
		case AC_MINUS:
			hint = "-";
			break;
		default:
			break;
		}
		
		((TextView) findViewById(R.id.t_info)).setText(hint);
	}

	/**
	 * Calculate the stored value, do the last saved operation and set the result as new value. 
	 */
	private void doAction() {
		switch (lastAction) {
		case AC_DIVIDE:
			// Quotients keep 7 decimal places, rounded half up: 1 / 3 gives 0.3333333. A zero
			// divisor gives no result.
			value = getNumber().signum() == 0 ? null : value.divide(getNumber(), 7, RoundingMode.HALF_UP);
			break;
		case AC_MULTIPLY:
			value = value.multiply(getNumber());
			break;
		case AC_PLUS:
			value = value.add(getNumber());
			break;
		case AC_MINUS:
			value = value.subtract(getNumber());
			break;
		}
	}
	
	/**
	 * Calculate some percent of the stored value, based on last saved operation. 
	 */
	private void doPercentAction() {
		if (text.length() > 0) {
			switch (lastAction) {
			case AC_DIVIDE:
				value = getNumber().signum() == 0 ? null : value.divide(getNumber(), 7, RoundingMode.HALF_UP);
				break;
			case AC_PLUS:
				value = value.add(value.multiply(getNumber()));
				break;
			case AC_MINUS:
				value = value.subtract(value.multiply(getNumber()));
				break;
			default:
				// For multiply the typed number is used as the factor as is, so 200 * 10 % gives
				// 200 * 0.1 = 20.
				value = value.multiply(getNumber());
			}
		}
	}
	
	/**
	 * Do the last action with values, format and set result to the output.
	 * Lock 'value' BigDecimal. 
	 * @param percent whether the percent variant of the last action is used
	 */
	private void equalsPressed(boolean percent){// do last action and display formatted result
		if (percent) {
			doPercentAction();
		}
		else {
			doAction();
		}
		formatValue();
		if (value != null)
			setHint(AC_NULL);
		lastAction = AC_NULL;
		vibrate();
		pressed = false; 
		// Clearing value stops the next operator from applying the finished operation again.
		value = null;	// lock the the value
	}

	private BigDecimal value;
	private static int c_pressed = 0;
	
	private BigDecimal getNumber() {
		String numb = stripFormatting(this, text.getText().toString());
		
		// an empty string or a lone "." counts as 0
		if ("".equals(numb) || ".".equals(numb)) {
			numb = "0";
		}
		
		// The text is parsed as a double, so precision is limited to what a double holds before it
		// becomes a BigDecimal.
		return BigDecimal.valueOf(Double.parseDouble(numb));
	}
	
	public static String stripFormatting(Activity activity, String input) {
		String decSep = new StringBuilder()
			.append(Prefs.getDecimalSeparator(activity)).toString();
		
		// replaceAll takes a regex, so a "." thousands separator is escaped. With "." thousands
		// and "," decimal, "1.234,5" becomes "1234.5".
		String thousSep = ".".equals(Prefs.getThousandsSeparator(activity))?
				"\\.":new StringBuilder()
					.append(Prefs.getThousandsSeparator(activity))
					.toString();
		
		return input.replaceAll(thousSep, "").replace(decSep, ".");
	}
	
	private static final KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

}
