/*
 * Lets the user create a currency record or edit one, with a code, a name, a value, an inverse
 * value and custom and active flags, then save it, delete it or make it the base currency. onStart
 * picks the mode from the intent's "CURR" extra. With the extra, loadCurrency fills the form from
 * DB and the delete button asks before deleting. Without it, the form starts empty with the active
 * box checked, and the delete button clears the form. insertCurrency reads the form, rescales the
 * amounts when the base is not EUR, and saves through DB. Touch and focus listeners move the two
 * text watchers between the amount fields.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.helper.Constants;
import sk.dorvaro.ccalcpluss.helper.Prefs;
import sk.dorvaro.ccalcpluss.helper.SingletonFunctionality;
import sk.dorvaro.ccalcpluss.listener.EditTextWatcher;
import sk.dorvaro.ccalcpluss.listener.OnClickListener;
import sk.dorvaro.ccalcpluss.ojects.Currency;

public class EditActivity 
extends Activity {
	
	/**
	 * Passed to showAlert as the positive-button listener of its dialog.
	 */
	private OnClickListener clickListener;
	/**
	 * Watchers bound to t_value and t_ivalue. The listeners in onStart attach at most one of them
	 * at a time.
	 */
	private TextWatcher valueWatcher;
	private TextWatcher ivalueWatcher;
	
	/**
	 * True when the activity was opened with a "CURR" extra. It switches the delete button between
	 * deleting the record and clearing the form.
	 */
	private boolean editing;
	private Uri fileUri;
	
	private SingletonFunctionality functionality;
	
	/**
	 * Stays -1 until onStart sets it to ten days before now.
	 */
	private long cutoffTime;
	
	public EditActivity() {
        super();
        
        this.clickListener = new OnClickListener(this);
        // These are built once, before onCreate, because removeTextChangedListener only removes
        // the exact instance that was added. A new watcher for each event could never be detached.
        this.valueWatcher = new EditTextWatcher(this, R.id.t_value);
        this.ivalueWatcher = new EditTextWatcher(this, R.id.t_ivalue);
        this.editing = false;
        this.cutoffTime = -1;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		functionality = SingletonFunctionality.getInstance(this);
		
		// Both window calls run before setContentView, because Android requires
		// requestWindowFeature to come before the content is set.
		if (Prefs.isFullscreen(this)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		
		setContentView(R.layout.currency_edit);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// Ten days in milliseconds is 10*24*60*60*1000 = 864,000,000. That is small enough for the
		// int multiplication not to overflow before the long subtraction.
		this.cutoffTime = (new Date()).getTime() - 10*24*60*60*1000;
		final EditText value = findViewById(R.id.t_value);
		final EditText ivalue = findViewById(R.id.t_ivalue);
		
		// only the field being edited recalculates the other one
		value.setOnTouchListener(new View.OnTouchListener() {			
			
			public boolean onTouch(View v, MotionEvent event) {
				// When a touch is released, the other field's watcher is removed. This field's
				// watcher is removed before it is re-added, so it is attached exactly once.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					 ((EditText) EditActivity.this.findViewById(R.id.t_ivalue)).removeTextChangedListener(ivalueWatcher);
					 ((EditText) v).removeTextChangedListener(valueWatcher);
					 ((EditText) v).addTextChangedListener(valueWatcher);
				}
				// Returning false leaves the touch to the EditText, so focus and cursor handling
				// still happen.
				return false;
			}
		});
		
		ivalue.setOnTouchListener(new View.OnTouchListener() {			
			
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					 ((EditText) EditActivity.this.findViewById(R.id.t_value)).removeTextChangedListener(valueWatcher);
					 ((EditText) v).removeTextChangedListener(ivalueWatcher);
					 ((EditText) v).addTextChangedListener(ivalueWatcher);
				}
				return false;
			}
		});
		// Gaining focus makes this field the driving one. Losing it detaches both watchers, so
		// text set from code later does not recalculate anything. A watcher is detached before it
		// is attached, so a touch and a focus gain never leave a field holding it twice.
		value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					 ((EditText) EditActivity.this.findViewById(R.id.t_ivalue)).removeTextChangedListener(ivalueWatcher);
					 ((EditText) v).removeTextChangedListener(valueWatcher);
					 ((EditText) v).addTextChangedListener(valueWatcher);
				} else {
					 ((EditText) EditActivity.this.findViewById(R.id.t_ivalue)).removeTextChangedListener(ivalueWatcher);
					 ((EditText) v).removeTextChangedListener(valueWatcher);
				}
			}
				
		});
		ivalue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					 ((EditText) EditActivity.this.findViewById(R.id.t_value)).removeTextChangedListener(valueWatcher);
					 ((EditText) v).removeTextChangedListener(ivalueWatcher);
					 ((EditText) v).addTextChangedListener(ivalueWatcher);
				} else {
					 ((EditText) EditActivity.this.findViewById(R.id.t_value)).removeTextChangedListener(valueWatcher);
					 ((EditText) v).removeTextChangedListener(ivalueWatcher);
				}
			}});
		
		// The base code is appended to both hints, so each hint names the currency the amounts are
		// measured against.
		String currency = ListCurrenciesActivity.getBaseCurrencyCode(this, true);
		
		((EditText) findViewById(R.id.t_value)).setHint(getString(R.string.value_expl) + currency);
		((EditText) findViewById(R.id.t_ivalue)).setHint(getString(R.string.ivalue_expl) + currency);
		
		Intent intent = getIntent();
		// A "CURR" extra names the currency to edit. Its code field is then locked, so the code
		// being edited cannot be changed.
		if ((intent != null) && (intent.getStringExtra("CURR") != null)) {
			this.editing = true;
			setTitle(R.string.curr_edit);
			
			Button b = findViewById(R.id.b_delete);
			b.setText(R.string.delete);
			findViewById(R.id.t_currency).setEnabled(false);
			findViewById(R.id.t_currency).setClickable(false);
			findViewById(R.id.t_currency).setFocusable(false);
			
			loadCurrency(intent.getStringExtra("CURR"));
		} else {
			// create new
			setTitle(R.string.curr_new);
			
			Button b = findViewById(R.id.b_delete);
			b.setText(R.string.clear);
			// set Active by default
			CheckBox active = findViewById(R.id.CheckBox02);
			active.toggle();
			// A record that has not been saved cannot become the base, so the base button is
			// disabled and hidden.
			findViewById(R.id.b_base).setEnabled(false);
			findViewById(R.id.b_base).setVisibility(Button.INVISIBLE);
		}
		
		findViewById(R.id.b_base).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				String ivalueText = ((EditText) EditActivity.this.findViewById(R.id.t_ivalue)).getText().toString();
				String value;
				// The typed inverse becomes the base rate, with commas turned into dots, or "1.0"
				// when empty. An empty code falls back to "EUR". The form is not saved first.
				if ((ivalueText != null) && !"".equals(ivalueText)) {
					value = ivalueText.replace(',', '.');
				} else {
					value = "1.0";
				}
				String curr = ((EditText) EditActivity.this.findViewById(R.id.t_currency)).getText().toString();
				if ((curr != null) && !"".equals(curr)) {
					curr = curr.toUpperCase(Locale.ROOT);
				} else {
					curr = "EUR";
				}
				ListCurrenciesActivity.setBaseCurrency(EditActivity.this, curr, value);
				EditActivity.this.finish();
			}
		});
		
		findViewById(R.id.b_delete).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// In new mode the form goes back to its starting state, with custom unchecked and
				// active checked. In edit mode the user is asked before the code in the locked
				// field is deleted.
				if (!editing) {
					((EditText) EditActivity.this.findViewById(R.id.t_currency)).setText("");
					((EditText) EditActivity.this.findViewById(R.id.t_name)).setText("");
					((EditText) EditActivity.this.findViewById(R.id.t_value)).setText("");
					((EditText) EditActivity.this.findViewById(R.id.t_ivalue)).setText("");
					((CheckBox) EditActivity.this.findViewById(R.id.CheckBox01)).setChecked(false);
					((CheckBox) EditActivity.this.findViewById(R.id.CheckBox02)).setChecked(true);
				} else {
					EditActivity.confirmDelete(EditActivity.this, ((EditText) EditActivity.this.findViewById(R.id.t_currency)).getText().toString());
				}
			}
		});
		
		findViewById(R.id.b_insert).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				EditActivity.this.insertCurrency();
			}
		});
		
		findViewById(R.id.b_back).setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				EditActivity.this.finish();
			}
		});
		
		Constants.onActivityStart(this);
	}

	/**
	 * Returns silently when the code is empty or an amount does not parse. Otherwise it saves the
	 * record, shows a message and finishes.
	 */
	public void insertCurrency() {
		String curr = ((EditText) findViewById(R.id.t_currency)).getText().toString();
		String valueStr = ((EditText) findViewById(R.id.t_value)).getText().toString();
		String ivalueStr = ((EditText) findViewById(R.id.t_ivalue)).getText().toString();
		
		if ((curr != null) && !"".equals(curr)) {
			curr = curr.toUpperCase(Locale.ROOT);
			// Empty or "0" becomes "1" (any other zero once parsed, below), since the value is later
			// inverted with 1/value.
			if ((valueStr == null) || ("".equals(valueStr)) || ("0".equals(valueStr))) {
				valueStr = "1";
			}
			// An empty inverse becomes 1, but an inverse of zero is kept as typed.
			if ((ivalueStr == null) || ("".equals(ivalueStr))) {
				ivalueStr = "1";
			}
		} else {
			return;
		}
		
		BigDecimal value = null;
		BigDecimal ivalue = null;
		
		try {
			// Commas become dots so a decimal comma parses. Any parse error, such as "1.2.3",
			// returns and leaves the form open with nothing saved.
			value = new BigDecimal(valueStr.replace(',', '.'));
			if (value.signum() == 0) {
				value = BigDecimal.ONE;
			}
			ivalue = new BigDecimal(ivalueStr.replace(',', '.'));
		} catch (Exception e) {
			return;
		}
		
		String baseCurrencyCode = ListCurrenciesActivity.getBaseCurrencyCode(this, true);
		// For a base other than EUR, the typed value is scaled by the base's stored value and the
		// inverse is recomputed from it, which drops what was typed. For example, 2 with a base
		// value of 1.5 stores 3 and about 0.3333, rounded by the double division.
		if (!"EUR".equals(baseCurrencyCode)) {
			Currency base = DB.getCurrency(this, baseCurrencyCode);
			value = value.multiply(base.getValue());
			ivalue = BigDecimal.valueOf(1/value.doubleValue());
		}
	
		try {
			int response = DB.saveCurrency(this, new Currency(curr, ((EditText) findViewById(R.id.t_name)).getText().toString(),
					value,
					ivalue,
					((CheckBox) findViewById(R.id.CheckBox01)).isChecked(),
					((CheckBox) findViewById(R.id.CheckBox02)).isChecked(),
					System.currentTimeMillis()));
			// A response of 200 shows the inserted message, and any other result is reported as an
			// update. If saving throws, no message shows and the screen stays open.
			if (response == 200) {
				Toast.makeText(this, getString(R.string.curr_insert), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, getString(R.string.curr_updated), Toast.LENGTH_LONG).show();
			}
			finish();
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * Shows a one-button dialog whose button reports to the given activity's clickListener.
	 */
	public static void showAlert(String title, String message, String okString, EditActivity activity) {
		(new android.app.AlertDialog.Builder(activity)).setTitle(title).setMessage(message).setPositiveButton(okString, activity.clickListener).show();
	}

	/**
	 * Fills the form for an existing code, showing the amounts relative to the current base rather
	 * than as stored. The base currency itself shows 1 in both locked fields and its delete button
	 * is hidden.
	 */
	private void loadCurrency(String curr) {
		Currency currency = DB.getCurrency(this, curr);
		BigDecimal value = currency.getValue();
		currency.getIvalue();
		
		String baseCurrencyCode = ListCurrenciesActivity.getBaseCurrencyCode(this, true);
		Currency base = DB.getCurrency(this, baseCurrencyCode);
		
		BigDecimal ivalueViz = null;
		BigDecimal valueViz = null;
		if (curr.equals(baseCurrencyCode)) {
			valueViz = BigDecimal.valueOf(1.0);
			ivalueViz = BigDecimal.valueOf(1.0);
			findViewById(R.id.t_value).setEnabled(false);
			findViewById(R.id.t_ivalue).setEnabled(false);
			findViewById(R.id.b_delete).setEnabled(false);
			findViewById(R.id.b_delete).setVisibility(Button.INVISIBLE);
		} else {
			// For example, a stored value of 4 with a base inverse of 0.5 shows 2, and its inverse
			// 0.5. A value of zero has no inverse, which stays empty.
			valueViz = value.multiply(base.getIvalue());
			ivalueViz = valueViz.signum() == 0 ? null : BigDecimal.valueOf(1/valueViz.doubleValue());
			findViewById(R.id.t_value).setEnabled(true);
			findViewById(R.id.t_ivalue).setEnabled(true);
		}

		((EditText) findViewById(R.id.t_currency)).setText(currency.getCode());
		((EditText) findViewById(R.id.t_name)).setText(currency.getName());
		((EditText) findViewById(R.id.t_value)).setText(sk.dorvaro.ccalc.MainActivity.userFormatting(this, valueViz.toPlainString()));
		((EditText) findViewById(R.id.t_ivalue)).setText(ivalueViz == null ? "" : sk.dorvaro.ccalc.MainActivity.userFormatting(this, ivalueViz.toPlainString()));
		// The custom box is re-enabled for every loaded record, and both boxes mirror the stored
		// flags.
		findViewById(R.id.CheckBox01).setEnabled(true);
		if (currency.isCustom()) {
			((CheckBox) findViewById(R.id.CheckBox01)).setChecked(true);
		} else {
			((CheckBox) findViewById(R.id.CheckBox01)).setChecked(false);
		}
		if (currency.isActive()) {
			((CheckBox) findViewById(R.id.CheckBox02)).setChecked(true);
		} else {
			((CheckBox) findViewById(R.id.CheckBox02)).setChecked(false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Back presses cannot dismiss the dialog, so only its buttons close it. context must be an
	 * Activity because OK casts it in order to finish it. OK finishes even when nothing was
	 * deleted, and the toast appears only for a positive delete count.
	 */
	public static void confirmDelete(final Context context, final String code) {
		AlertDialog.Builder alertbox = new AlertDialog.Builder(context);
		
		alertbox.setTitle(context.getString(R.string.delete));
		alertbox.setMessage(context.getString(R.string.delete)+" "+code+"?");
		alertbox.setCancelable(false);
		alertbox.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				int res = DB.deleteCurrency(context, code);
				
				if (res > 0) {
					Toast.makeText(context, context.getString(R.string.curr_deleted), Toast.LENGTH_LONG).show();
				}
				((Activity) context).finish();
			}
		});
		alertbox.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// cancelled...
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = alertbox.create();
		alert.show();
	}
}
