/*
 * Runs a one-line calculator that edits a number in an EditText by sending it synthetic key
 * events, and combines entries in a BigDecimal accumulator. Operator buttons first apply the
 * previous operator to the accumulator, then store the shown value and record the new operator.
 * Equals and percent end the calculation through finishCalculation, which leaves the result only
 * in the field. The static fields pendingOperator, replaceInput, operationApplied and lastAction
 * carry entry state between presses and are shared by every instance. OK returns the current text
 * to the caller as the action of the result intent.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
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

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.helper.Prefs;

public class CalculatorActivity extends Activity {

	private static final int OP_EQUALS = -1;
	private static final int OP_MULTIPLY = 0;
	private static final int OP_DIVIDE = 1;
	private static final int OP_ADD = 2;
	private static final int OP_SUBTRACT = 3;
	
	/**
	 * Values in milliseconds: a 10 ms delay, then 50 ms of vibration, played each time
	 * postNotification posts the shared notification.
	 */
	private static final long[] VIBRATE_PATTERN = {10,50};
	private static Notification notification = new Notification();

	/**
	 * Holds an OP_ constant, -1 after equals or in a fresh screen (the same value as OP_EQUALS),
	 * or 999 after a full clear. For -1 and 999 applyPendingOperation matches no case and leaves
	 * the accumulator unchanged.
	 */
	private static int pendingOperator;
	private static boolean replaceInput;
	/**
	 * True once the accumulator already includes the shown value, so that pressing another
	 * operator right away does not apply the previous one a second time; typing a digit resets it.
	 */
	private static boolean operationApplied;
	
	/**
	 * Set to 0 after a digit and to 1 after equals or a first C press; C reads it to choose
	 * between clearing the field and clearing everything. At -1, set in onCreate, a C press
	 * matches neither branch and only empties the field.
	 */
	private static int lastAction = 0;
	
	/**
	 * Used by the dot button to find which key code types the configured decimal separator.
	 */
	private static final KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

	private EditText valueInput;
	private BigDecimal accumulator;
	private int pendingKeyCode;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calculator);

		notification.vibrate = VIBRATE_PATTERN;
		accumulator = null;
		
		// set soft input mode
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// This local shadows the field; the field itself is assigned in onStart, which runs after
		// onCreate.
		EditText valueInput = findViewById(R.id.e_value);
		valueInput.setInputType(InputType.TYPE_NULL);

		this.pendingOperator = -1;
		this.replaceInput = true;
		operationApplied = false;
		
		lastAction = -1;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
        valueInput = findViewById(R.id.e_value);
		Intent i = getIntent();
		// A caller can seed the display through the value extra.
		if (i != null && i.hasExtra("value")) {
			valueInput.setText(i.getStringExtra("value"));
		}
		
		findViewById(R.id.b_backspace).setOnClickListener(buttonClickListener);
		
		findViewById(R.id.b_backspace).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// A long press clears the field, the accumulator and the operator. Returning false
				// leaves the press unconsumed, so the click listener also runs on release, but the
				// field is already empty and backspace then sends no key.
				valueInput.setText("");
				accumulator = null;
				showOperatorSymbol(999);
				pendingOperator = 999;
				postNotification();
				return false;
			}
		});
		
		findViewById(R.id.b_c).setOnClickListener(buttonClickListener);
		
		findViewById(R.id.b_plusminus).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_percent).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_multiply).setOnClickListener(buttonClickListener);

		findViewById(R.id.b_0).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_1).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_2).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_3).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_4).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_5).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_6).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_7).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_8).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_9).setOnClickListener(buttonClickListener);

		findViewById(R.id.b_minus).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_plus).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_divide).setOnClickListener(buttonClickListener);

		findViewById(R.id.b_dot).setOnClickListener(buttonClickListener);
		findViewById(R.id.b_equals).setOnClickListener(buttonClickListener);

		findViewById(R.id.b_ok).setOnClickListener(buttonClickListener);
		
		// set dot button to decimal separator value
		((Button) findViewById(R.id.b_dot)).setText(Prefs.getDecimalSeparator(CalculatorActivity.this));
	}

	private void postNotification() {
        if (Prefs.isVibrateEnabled(this)) {
            // Vibration comes from posting the same notification under the app_name id, and only
            // when the vibrate preference is on.
            final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(R.string.app_name, notification);
        }
    }
	
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// -1 means no key to type. A case that sets a key code has it typed into the field by
			// the block after the switch.
			pendingKeyCode = -1;
			
			switch (view.getId()) {
				case R.id.b_0: {
					pendingKeyCode = KeyEvent.KEYCODE_0;
					onDigitEntered();
					break;
				}
				case R.id.b_1: {
					pendingKeyCode = KeyEvent.KEYCODE_1;
					onDigitEntered();
					break;
				}
				case R.id.b_2: {
					pendingKeyCode = KeyEvent.KEYCODE_2;
					onDigitEntered();
					break;
				}
				case R.id.b_3: {
					pendingKeyCode = KeyEvent.KEYCODE_3;
					onDigitEntered();
					break;
				}
				case R.id.b_4: {
					pendingKeyCode = KeyEvent.KEYCODE_4;
					onDigitEntered();
					break;
				}
				case R.id.b_5: {
					pendingKeyCode = KeyEvent.KEYCODE_5;
					onDigitEntered();
					break;
				}
				case R.id.b_6: {
					pendingKeyCode = KeyEvent.KEYCODE_6;
					onDigitEntered();
					break;
				}
				case R.id.b_7: {
					pendingKeyCode = KeyEvent.KEYCODE_7;
					onDigitEntered();
					break;
				}
				case R.id.b_8: {
					pendingKeyCode = KeyEvent.KEYCODE_8;
					onDigitEntered();
					break;
				}
				case R.id.b_9: {
					pendingKeyCode = KeyEvent.KEYCODE_9;
					onDigitEntered();
					break;
				}

				case R.id.b_minus: {
					// The previous operator is applied first: with accumulator 5, pending add and
					// 3 shown, pressing any operator shows 8, then stores 8 with the new operator.
					// A second operator press before any digit skips this step.
					if (accumulator != null && !operationApplied) {
						applyPendingOperation();
						showAccumulator();
						operationApplied = true;
					}
					// An empty input or a lone decimal separator is not stored, but the apply step
					// above has already run.
					if (valueInput.getText().toString().length() > 0 && !Prefs.getDecimalSeparator(CalculatorActivity.this).equals(valueInput.getText().toString())) {
						storeAccumulator();
						showOperatorSymbol(OP_SUBTRACT);
						pendingOperator = OP_SUBTRACT;
					}
					break;
				}

				case R.id.b_plus: {
					if (accumulator != null && !operationApplied) {
						applyPendingOperation();
						showAccumulator();
						operationApplied = true;
					}
					if (valueInput.getText().toString().length() > 0 && !Prefs.getDecimalSeparator(CalculatorActivity.this).equals(valueInput.getText().toString())) {
						storeAccumulator();
						showOperatorSymbol(OP_ADD);
						pendingOperator = OP_ADD;
					}
					break;
				}

				case R.id.b_multiply: {
					if (accumulator != null && !operationApplied) {
						applyPendingOperation();
						showAccumulator();
						operationApplied = true;
					}
					if (valueInput.getText().toString().length() > 0 && !Prefs.getDecimalSeparator(CalculatorActivity.this).equals(valueInput.getText().toString())) {
						storeAccumulator();
						showOperatorSymbol(OP_MULTIPLY);
						pendingOperator = OP_MULTIPLY;
					}
					break;
				}

				case R.id.b_divide: {
					if (accumulator != null && !operationApplied) {
						applyPendingOperation();
						showAccumulator();
						operationApplied = true;
					}
					if (valueInput.getText().toString().length() > 0 && !Prefs.getDecimalSeparator(CalculatorActivity.this).equals(valueInput.getText().toString())) {
						storeAccumulator();
						showOperatorSymbol(OP_DIVIDE);
						pendingOperator = OP_DIVIDE;
					}
					break;
				}

				case R.id.b_dot: {
					
					// If the field already holds the separator, no key is sent. onDigitEntered
					// still runs, though, so a dot pressed after an operator still clears the
					// field.
					String dot = Prefs.getDecimalSeparator(CalculatorActivity.this);
					char[] dotArray = {dot.charAt(0)};
					KeyEvent[] events = keyCharacterMap.getEvents(dotArray);
					if (!valueInput.getText().toString().contains(dot)) {
						pendingKeyCode = events[0].getKeyCode();
					}

					onDigitEntered();
					break;
				}

				case R.id.b_equals: {
					finishCalculation(false);
					// Setting lastAction to 1 makes the next C press clear the whole calculation.
					lastAction = 1;
					break;
				}
				case R.id.b_backspace: {
					if (valueInput.getText().length() > 0) {
						pendingKeyCode = KeyEvent.KEYCODE_DEL;
					}
					break;
				}
				// first press clears the input, the next press clears the whole calculation
				case R.id.b_c: {
					valueInput.setText("");
					// After a digit, C empties the field and shows the pending operator again.
					// After equals or an earlier C, it also drops the accumulator and the
					// operator.
					if (lastAction == 0) {
						showOperatorSymbol(pendingOperator);
						lastAction = 1;
					} else if (lastAction == 1) {
						valueInput.setText("");
						accumulator = null;
						showOperatorSymbol(999);
						lastAction = 0;
						pendingOperator = 999;
					}
					postNotification();
					break;
				}
				case R.id.b_plusminus: {
					if (valueInput.length() > 0) {
						// The value is negated through readValue, so an input of 12.50 becomes
						// -12.5 before userFormatting is applied.
						valueInput.setText(sk.dorvaro.ccalc.MainActivity.userFormatting(
								CalculatorActivity.this,
								readValue().stripTrailingZeros().negate().toPlainString()
								));
						valueInput.setSelection(valueInput.length());
						postNotification();
					}
					break;
				}
				// designed for 20+10% and 20-10%
				case R.id.b_percent: {
					if (valueInput.length() > 0 && pendingOperator != -1 && accumulator != null) {
						// Example: with accumulator 20, pending add and 10 shown, the field
						// becomes 0.1 and applyPercentOperand gives 22. Division by 100 always has
						// a finite result, so this divide without rounding cannot throw.
						BigDecimal operand = readValue().divide(BigDecimal.valueOf(100.0));
						valueInput.setText(sk.dorvaro.ccalc.MainActivity.userFormatting(CalculatorActivity.this, operand.toPlainString()));
						finishCalculation(true);
					}
					break;
				}
				case R.id.b_ok: {
					// The caller receives the shown text, formatting included, as the action
					// string of the result intent.
					setResult(RESULT_OK, new Intent().setAction(valueInput.getText().toString()));
					finish();
					break;
				}
			}
			
			if (pendingKeyCode != -1) {
				// A down and an up event make the EditText insert or delete at its cursor, as a
				// hardware key press would.
				valueInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, pendingKeyCode));
				valueInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, pendingKeyCode));
				postNotification();
			}
		}
	};

	/**
	 * Setting replaceInput to false makes the next digit clear the field before typing. The stored
	 * value counts as applied until that digit, so a repeated operator press does not apply it again.
	 */
	private void storeAccumulator() {
		if (valueInput.length() > 0) {
			accumulator = readValue();
			replaceInput = false;
			operationApplied = true;
			postNotification();
		}
	}

	private void showAccumulator() {
		if (accumulator != null) {
			// Only the text is rounded: with 2 decimal places, 0.3333333 shows as 0.33, and
			// stripTrailingZeros turns 2.50 into 2.5. An operator press then reads this text back
			// through storeAccumulator, so the rounded value is what carries into the next step.
			String accForShow = accumulator.setScale(Prefs.getDecimalPlaces(this).intValue(), RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
			accForShow = sk.dorvaro.ccalc.MainActivity.userFormatting(this, accForShow);
			valueInput.setText(accForShow);
			valueInput.setSelection(valueInput.length());
		}
	}

	private void onDigitEntered() {
		if (!replaceInput) {
			valueInput.setText("");
			replaceInput = true;
			operationApplied = false;
		}
		// lastAction 0 makes the next C clear only the field, and the operator label is hidden
		// while a number is typed.
		lastAction = 0;
		showOperatorSymbol(999);
	}

	private void showOperatorSymbol(int operator) {
		String operatorString;
		// Any code other than the five constants, such as 999, leaves the label empty.
		switch (operator) {
			case OP_ADD:
				operatorString = "+";
				break;

			case OP_SUBTRACT:
				operatorString = "-";
				break;

			case OP_MULTIPLY:
				operatorString = "*";
				break;

			case OP_DIVIDE:
				operatorString = ":";
				break;

			case OP_EQUALS:
				operatorString = "=";
				break;

			default:
				operatorString = "";
				break;
		}
		((TextView) findViewById(R.id.t_info)).setText(operatorString);
	}

	private void applyPendingOperation() {
		// Every arithmetic case calls a method on accumulator, so they need a non-null
		// accumulator. Each case reads the shown value through readValue.
		switch (pendingOperator) {
			case OP_MULTIPLY: 
				accumulator = accumulator.multiply(readValue());
				break;
			case OP_DIVIDE:
				// The quotient keeps 7 decimal places, so 1 ÷ 3 = 0.3333333. A zero divisor has no
				// quotient: the calculation is cleared, as a second C press does.
				if (readValue().signum() == 0) {
					valueInput.setText("");
					accumulator = null;
					pendingOperator = 999;
					break;
				}
				accumulator = accumulator.divide(readValue(), 7, RoundingMode.HALF_UP);
				break;
			case OP_ADD:
				accumulator = accumulator.add(readValue());
				break;
			case OP_SUBTRACT:
				accumulator = accumulator.subtract(readValue());
				break;
		}
	}
	
	/**
	 * Here the shown value is already a fraction. Add and subtract scale the accumulator by it (20
	 * and 0.1 give 22 or 18), divide divides by it (20 by 0.1 gives 200), and any other operator
	 * multiplies. A zero divisor empties the field and the accumulator.
	 */
	private void applyPercentOperand() {
		if (valueInput.length() > 0) {
			switch (pendingOperator) {
				case OP_DIVIDE: 
					if (readValue().signum() == 0) {
						valueInput.setText("");
						accumulator = null;
						break;
					}
					accumulator = accumulator.divide(readValue(), 7, RoundingMode.HALF_UP);
					break;
				case OP_ADD:
					accumulator = accumulator.add(accumulator.multiply(readValue()));
					break;
				case OP_SUBTRACT:
					accumulator = accumulator.subtract(accumulator.multiply(readValue()));
					break;
				default: 
					accumulator = accumulator.multiply(readValue());
					break;
			}
		}
		
	}

	/**
	 * After the result is shown, the operator is reset to -1 and the accumulator is dropped, so
	 * the result exists only as text. The next digit starts a new number, while an operator press
	 * stores the shown result as the new accumulator.
	 */
	private void finishCalculation(boolean fromPercentOp) {
		if (fromPercentOp) {
			applyPercentOperand();
		} else {
			applyPendingOperation();
		}
		showAccumulator();
		// The = label appears only when there is a result; a zero divisor leaves the accumulator
		// null and the label unchanged.
		if (accumulator != null) {
			showOperatorSymbol(OP_EQUALS);
		}
		pendingOperator = -1;
		postNotification();
		replaceInput = false;
		accumulator = null;
	}

	/**
	 * Parsing goes through double, so precision beyond double's range of significant digits is
	 * lost. An empty input or a lone decimal separator reads as 0.
	 */
	private BigDecimal readValue() {
		String number = normalizeNumber(this, valueInput.getText().toString());
    	if("".equals(number) || ".".equals(number)){
    		number = "0";
    	}
    	return BigDecimal.valueOf(Double.parseDouble(number));
	}
	
	/**
	 * First strips thousands separators, then maps the decimal separator to a dot. replaceAll
	 * takes a regular expression, so a dot used as thousands separator is escaped. With comma as
	 * decimal and dot as thousands separator, 1.234,5 becomes 1234.5.
	 */
	public static String normalizeNumber(Activity context, String number){
    	String decimalSeperator = "" + Prefs.getDecimalSeparator(context);
    	String thousandsSeperator = ".".equals(Prefs.getThousandsSeparator(context)) ? "\\.": ""+Prefs.getThousandsSeparator(context);
    	number = number.replaceAll(thousandsSeperator, "").replace(decimalSeperator, ".");
    	return number;
    }
}
