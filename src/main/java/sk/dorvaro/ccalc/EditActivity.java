/*
 * Lets the user create, edit or delete one currency row in the content provider, or clear the form
 * in create mode. onCreate picks a portrait or landscape layout, and onStart does the rest of the
 * setup. onStart wires two text watchers to the value fields, reads the base currency for the
 * hints, and picks edit or create mode from the launching intent. It also binds the buttons to
 * insert, update, delete or a base-currency switch. The mode and the Uri it stores decide what the
 * save, delete and base buttons do later.
 */
package sk.dorvaro.ccalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import sk.dorvaro.ccalc.helper.SingletonFunctionality;
import sk.dorvaro.ccalc.listener.EditTextWatcher;
import sk.dorvaro.ccalc.listener.OnClickListener;
import sk.dorvaro.ccalc.provider.ProviderMetaData;

/**
 * An activity to display and edit currency properties.
 */
public class EditActivity extends Activity {

	/**
	 * Passed as the positive-button listener to every dialog built by message(); insert turns off
	 * its finish flag before showing an error with it.
	 */
	private OnClickListener oclistener = new OnClickListener(this);
	/**
	 * Each watcher is bound to one field id and is attached to the field only while that field is
	 * touched or focused, through the listeners set in onStart.
	 */
	private TextWatcher valueWatcher = new EditTextWatcher(this, R.id.t_value);
	private TextWatcher ivalueWatcher = new EditTextWatcher(this, R.id.t_ivalue);
	private SingletonFunctionality singleton;

	/**
	 * Set true in onStart only when the launching intent carries a data Uri; the save and delete
	 * buttons branch on it.
	 */
	private boolean edit = false;
	/**
	 * Stays null in create mode, which is why the base button is disabled there.
	 */
	private Uri editUri;
	/**
	 * Holds -1 until onStart computes it; insert and update store it as the modified column.
	 */
	private long daysAgo = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		singleton = SingletonFunctionality.getInstance(this);
		// Small displays reuse the normal portrait and landscape layouts, so each display type
		// maps to one of only two layouts.
		switch (singleton.getDisplayType()) {
		case SingletonFunctionality.NORMAL_PORTRAIT:
		case SingletonFunctionality.BIG_PORTRAIT:
			setContentView(R.layout.currency_edit);
			break;
		case SingletonFunctionality.NORMAL_LANDSCAPE:
		case SingletonFunctionality.BIG_LANDSCAPE:
			setContentView(R.layout.landscape_currency_edit);
			break;
		case SingletonFunctionality.SMALL_PORTRAIT:
			setContentView(R.layout.currency_edit);
			break;
		case SingletonFunctionality.SMALL_LANDSCAPE:
			setContentView(R.layout.landscape_currency_edit);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop. Below, 10 * 24 * 3600 * 1000 =
		// 864,000,000 ms, which still fits in an int before it is subtracted from the long current
		// time.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// ten days ago
		daysAgo = (new Date()).getTime() - 10 * 24 * 3600 * 1000;
		final EditText value_input = findViewById(R.id.t_value);
		final EditText ivalue_input = findViewById(R.id.t_ivalue);

		// Before the touched field gets its watcher, the other field's watcher and any earlier copy
		// of its own are removed, so at most one of the two watchers is attached at a time.
		value_input.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((EditText) findViewById(R.id.t_ivalue)).removeTextChangedListener(ivalueWatcher);
					((EditText) v).removeTextChangedListener(valueWatcher);
					((EditText) v).addTextChangedListener(valueWatcher);
				}
				// Returning false leaves the touch to the EditText, so it still takes focus and
				// places the cursor.
				return false;
			}
		});

		ivalue_input.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					((EditText) findViewById(R.id.t_value)).removeTextChangedListener(valueWatcher);
					((EditText) v).removeTextChangedListener(ivalueWatcher);
					((EditText) v).addTextChangedListener(ivalueWatcher);
				}
				return false;
			}
		});

		// On gaining focus the field's own watcher is attached after both are removed. On losing
		// focus both are removed, so neither watcher reacts to text changes then.
		value_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((EditText) findViewById(R.id.t_ivalue)).removeTextChangedListener(ivalueWatcher);
					((EditText) v).removeTextChangedListener(valueWatcher);
					((EditText) v).addTextChangedListener(valueWatcher);
				} else {
					((EditText) findViewById(R.id.t_ivalue)).removeTextChangedListener(ivalueWatcher);
					((EditText) v).removeTextChangedListener(valueWatcher);
				}
			}
		});

		ivalue_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					((EditText) findViewById(R.id.t_value)).removeTextChangedListener(valueWatcher);
					((EditText) v).removeTextChangedListener(ivalueWatcher);
					((EditText) v).addTextChangedListener(ivalueWatcher);
				} else {
					((EditText) findViewById(R.id.t_value)).removeTextChangedListener(valueWatcher);
					((EditText) v).removeTextChangedListener(ivalueWatcher);
				}
			}
		});

		// Only the currency id before the first ';' is used, e.g. "USD" from a stored "USD;1.3",
		// or "EUR" when the file is missing.
		String baseCurr = readBaseCurrency(true);
		((EditText) findViewById(R.id.t_value)).setHint(getString(R.string.value_expl) + baseCurr);
		((EditText) findViewById(R.id.t_ivalue)).setHint(getString(R.string.ivalue_expl) + baseCurr);

		// Is this used for Edit or Create new currency purpose?
		Intent intent = getIntent();
		// A data Uri marks edit mode; that Uri identifies the row that prepareEditViews loads.
		if (intent != null && intent.getData() != null) {
			edit = true;
			this.setTitle(R.string.curr_edit);
			((Button) findViewById(R.id.b_delete)).setText(R.string.delete);
			// the currency code cannot be changed while editing
			((EditText) findViewById(R.id.t_currency)).setEnabled(false);
			((EditText) findViewById(R.id.t_currency)).setClickable(false);
			((EditText) findViewById(R.id.t_currency)).setFocusable(false);

			Uri curr = intent.getData();
			editUri = curr;
			prepareEditViews(curr);
		} else {
			// insert the initial EUR currency
			if ("sk.dorvaro.ccalc.intent.action.EDIT_INITIAL".equals(intent.getAction())) {
				// Any exception from this insert is ignored, and the screen still opens as an
				// empty create form.
				ContentValues _values = new ContentValues();
				_values.put("curr", "EUR");
				_values.put("name", "Euro");
				_values.put("value", 1.0);
				_values.put("ivalue", 1.0);
				_values.put("custom", false);
				_values.put("active", true);
				_values.put("modified", (new Date()).getTime());
				try {
					getContentResolver().insert(ProviderMetaData.CONTENT_URI, _values);
				} catch (Exception e) {
				}
			}
			// In create mode the delete button only clears the form, and the base button is
			// disabled because editUri is null.
			this.setTitle(R.string.curr_new);
			((Button) findViewById(R.id.b_delete)).setText(R.string.clear);
			// Active by default
			((CheckBox) findViewById(R.id.CheckBox02)).setChecked(true);
			((Button) findViewById(R.id.b_base)).setEnabled(false);
		}

		((Button) findViewById(R.id.b_base)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The SET_BASE action receives the edited row's Uri, and this screen closes so it
				// does not stay behind the next one.
				Intent intent = new Intent("sk.dorvaro.ccalc.intent.action.SET_BASE");
				intent.setData(editUri);
				startActivity(intent);
				finish();
			}
		});

		((Button) findViewById(R.id.b_delete)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Create mode resets the text fields and sets both checkboxes checked. Edit mode
				// deletes every row whose curr equals the disabled currency field.
				if (edit == false) {
					((EditText) findViewById(R.id.t_currency)).setText("");
					((EditText) findViewById(R.id.t_name)).setText("");
					((EditText) findViewById(R.id.t_value)).setText("");
					((EditText) findViewById(R.id.t_ivalue)).setText("");
					((CheckBox) findViewById(R.id.CheckBox01)).setChecked(true);
					((CheckBox) findViewById(R.id.CheckBox02)).setChecked(true);
				} else
					try {
						int result = getContentResolver().delete(ProviderMetaData.CONTENT_URI, "curr = ?",
								new String[] { ((EditText) findViewById(R.id.t_currency)).getText().toString() });
						// The screen closes only when at least one row was removed; on zero rows
						// or an exception it stays open with no message.
						if (result > 0) {
							Toast.makeText(EditActivity.this, getString(R.string.curr_deleted), 500).show();
							finish();
						}
					} catch (Exception e) {
					}
			}
		});

		((Button) findViewById(R.id.b_insert)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (edit == true) {
					update(v);
				} else {
					insert(v);
				}
			}
		});

		((Button) findViewById(R.id.b_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The value and ivalue fields are stored as the typed strings, not parsed numbers. On success
	 * a toast shows and the activity finishes; on an exception the error dialog shows the
	 * exception's message and the screen stays open.
	 */
	public void insert(View v) {
		ContentValues values = new ContentValues();
		values.put("curr", ((EditText) findViewById(R.id.t_currency)).getText().toString());
		values.put("name", ((EditText) findViewById(R.id.t_name)).getText().toString());
		values.put("value", ((EditText) findViewById(R.id.t_value)).getText().toString());
		values.put("ivalue", ((EditText) findViewById(R.id.t_ivalue)).getText().toString());
		values.put("custom", ((CheckBox) findViewById(R.id.CheckBox01)).isChecked());
		values.put("active", ((CheckBox) findViewById(R.id.CheckBox02)).isChecked());
		values.put("modified", daysAgo);

		try {
			getContentResolver().insert(ProviderMetaData.CONTENT_URI, values);
			Toast.makeText(EditActivity.this, getString(R.string.curr_insert), 500).show();
			finish();
		} catch (Exception e) {
			oclistener.setFinishActivity(false);
			message(getString(R.string.error), e.getMessage(), "OK", this);
		}
	}

	/**
	 * Rows are matched by the currency code, which cannot be edited in this mode, so the where
	 * clause targets the row that was loaded. Nothing happens visibly when no row matches or the
	 * update throws.
	 */
	public void update(View v) {
		String _curr = ((EditText) findViewById(R.id.t_currency)).getText().toString();
		ContentValues values = new ContentValues();
		values.put("curr", _curr);
		values.put("name", ((EditText) findViewById(R.id.t_name)).getText().toString());
		values.put("value", ((EditText) findViewById(R.id.t_value)).getText().toString());
		values.put("ivalue", ((EditText) findViewById(R.id.t_ivalue)).getText().toString());
		values.put("custom", ((CheckBox) findViewById(R.id.CheckBox01)).isChecked());
		values.put("active", ((CheckBox) findViewById(R.id.CheckBox02)).isChecked());
		values.put("modified", daysAgo);

		try {
			int result = getContentResolver().update(ProviderMetaData.CONTENT_URI, values, "curr = ?",
					new String[] { _curr });
			if (result > 0) {
				Toast.makeText(this, getString(R.string.curr_updated), 500).show();
				finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Static, so it needs the activity passed in to build the dialog and to reach its oclistener.
	 */
	public static void message(String title, String message, String button, EditActivity from) {
		new AlertDialog.Builder(from).setTitle(title).setMessage(message).setPositiveButton(button, from.oclistener).show();
	}

	/**
	 * Fields are filled only when the Uri matches exactly one row; otherwise the form stays as it
	 * was.
	 */
	private void prepareEditViews(Uri uri) {
		Cursor cursor = getContentResolver().query(uri,
				new String[] { "curr", "name", "value", "ivalue", "custom", "active" },
				null, null, null);
		if (cursor.getCount() == 1) {
			cursor.moveToFirst();
			int currN = cursor.getColumnIndex("curr");
			int nameN = cursor.getColumnIndex("name");
			int valuN = cursor.getColumnIndex("value");
			int ivalN = cursor.getColumnIndex("ivalue");
			int custN = cursor.getColumnIndex("custom");
			int actiN = cursor.getColumnIndex("active");

			((EditText) findViewById(R.id.t_currency)).setText(cursor.getString(currN));
			((EditText) findViewById(R.id.t_name)).setText(cursor.getString(nameN));
			((EditText) findViewById(R.id.t_value)).setText(cursor.getString(valuN));
			((EditText) findViewById(R.id.t_ivalue)).setText(cursor.getString(ivalN));
			findViewById(R.id.CheckBox01).setEnabled(true);
			// Only the stored integer 1 checks the box; 0 or any other value unchecks it.
			switch (cursor.getInt(custN)) {
			case 1:
				((CheckBox) findViewById(R.id.CheckBox01)).setChecked(true);
				break;
			default:
				((CheckBox) findViewById(R.id.CheckBox01)).setChecked(false);
			}
			switch (cursor.getInt(actiN)) {
			case 1:
				((CheckBox) findViewById(R.id.CheckBox02)).setChecked(true);
				break;
			default:
				((CheckBox) findViewById(R.id.CheckBox02)).setChecked(false);
			}
		}
	}

	/**
	 * A missing file gives "EUR" or "EUR;1.0". Otherwise the last non-empty line wins, e.g. lines
	 * "GBP;0.85" then "" give "GBP;0.85", or "GBP" with justCurrID. A file with only empty lines
	 * gives "".
	 */
	private String readBaseCurrency(boolean justCurrID) {
		String baseCurr = "";
		FileInputStream fstream;
		try {
			fstream = openFileInput("base_currency.conf");
		} catch (FileNotFoundException e) {
			return justCurrID ? "EUR" : "EUR;1.0";
		}

		DataInputStream in = new DataInputStream(fstream);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String strLine;
		try {
			// On an IOException the loop stops and the last non-empty line read so far is kept.
			while ((strLine = reader.readLine()) != null) {
				if (!"".equals(strLine)) {
					baseCurr = strLine;
				}
			}
			in.close();
		} catch (IOException e) {
		}
		return justCurrID ? baseCurr.split(";")[0] : baseCurr;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with onStartSession in onStart, so each visible period forms one session.
		FlurryAgent.onEndSession(this);
	}
}
