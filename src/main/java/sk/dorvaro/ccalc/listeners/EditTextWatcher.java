/*
 * Keeps two rate fields reciprocal. After the user edits one field, the watcher parses its text,
 * accepting a comma as the decimal point, and writes one divided by that number into the partner
 * field, formatted with at least nine fraction digits. The partner is chosen from the field id
 * given at construction, and unparseable input shows a short toast instead.
 */
package sk.dorvaro.ccalc.listeners;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import sk.dorvaro.ccalc.R;

public class EditTextWatcher implements TextWatcher {
	
	private Activity activity;
	private View rootView;
	
	private DecimalFormat format;
	
	private int fieldId = -1;

	public EditTextWatcher(Activity activity, View rootView, int fieldId) {
		super();
		this.activity = activity;
		this.rootView = rootView;
		this.fieldId = fieldId;
		
		format = (DecimalFormat) NumberFormat.getInstance();
		format.setMinimumFractionDigits(9);
		// No grouping, so the written text parses again once the comma becomes a dot.
		format.setGroupingUsed(false);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		EditText other;
		
		// Writes the inverse of the entered value into the other field
		switch (fieldId) {
			case R.id.rateEt:
				other = rootView.findViewById(R.id.inverseEt);
				break;
			case R.id.inverseEt:
				other = rootView.findViewById(R.id.rateEt);
				break;
			// Any id other than the two rate fields writes into the rate field.
			default:
				other = rootView.findViewById(R.id.rateEt);
		}
		// Empty text leaves the partner field unchanged.
		if(!"".equals(s.toString())) {
			try {
				// For example "2,5" becomes 2.5, so the partner gets 0.4, written as 0.400000000
				// with the default locale's decimal separator.
				double inv = 1 / new Double(s.toString().replace(',', '.')).doubleValue();
				other.setText(format.format(inv));
			} catch(Exception e) {
				Toast.makeText(activity, activity.getString(R.string.unknown), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
