/*
 * Keeps two fields as reciprocals. After the watched field's text changes, its number is inverted
 * and written into the paired field, formatted by the shared DecimalFormat. The watchedId given to
 * the constructor decides which field is paired.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.helper.SingletonFunctionality;

public class EditTextWatcher implements TextWatcher {
	
	private Activity activity = null;
	private int watchedId = -1;
	
	public EditTextWatcher(Activity activity, int watchedId) {
		this.activity = activity;
		this.watchedId = watchedId;
	}

	

	@Override
	public void afterTextChanged(Editable s) {
		EditText paired = null;
		// t_value and t_ivalue point at each other; any other id writes into t_value.
		switch (watchedId) {
		case R.id.t_value:
			paired = activity.findViewById(R.id.t_ivalue);
			break;
		case R.id.t_ivalue:
			paired = activity.findViewById(R.id.t_value);
			break;
		default:
			paired = activity.findViewById(R.id.t_value);
			break;
		}
		// Clearing the field leaves the paired field's text as it was.
		if (!"".equals(s.toString())) {
			try {
				// Commas become dots, so "0,5" parses to 0.5 and writes 1/0.5 = 2, shown as
				// "2.000000" with six places. Text that still fails to parse shows the toast and
				// leaves the paired field unchanged.
				Double dval = new Double(s.toString().replace(',', '.'));
				Double result = 1.0/dval;
				paired.setText(SingletonFunctionality.getInstance(activity).getDecimalFormat().format(result));
			} catch (Exception e) {
				Toast.makeText(activity, activity.getString(R.string.numeric_value), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}


}
