/*
 * Keeps a pair of rate fields reciprocal: after the watched field changes, its text is parsed with
 * a comma read as a dot and inverted, and the result is written into the partner field through the
 * shared DecimalFormat. For example, "0,5" becomes 0.5 and writes "2.00" with two decimals.
 */
package sk.dorvaro.ccalc.listener;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalc.helper.SingletonFunctionality;

public class EditTextWatcher implements TextWatcher {
	
	private Activity activity;
	private int viewId = -1;

	public EditTextWatcher(Activity activity, int viewId) {
		super();
		this.activity = activity;
		this.viewId = viewId;
	}

	@Override
	public void afterTextChanged(Editable s) {
		EditText eText = null;
		// t_value and t_ivalue are each other's partners; any other watched id writes into
		// t_value.
		switch (viewId) {
		case R.id.t_value:
			eText = activity.findViewById(R.id.t_ivalue);
			break;
		case R.id.t_ivalue:
			eText = activity.findViewById(R.id.t_value);
			break;
		default:
			eText = activity.findViewById(R.id.t_value);
			break;
		}
		// An empty field leaves the partner untouched; text that does not parse shows a toast
		// instead.
		if (!"".equals(s.toString())) {
			try {
				Double temp = new Double(s.toString().replace(',', '.'));
				temp = 1/temp;
				eText.setText(SingletonFunctionality.getInstance(activity.getApplicationContext()).getFormat().format(temp));
			} catch (Exception e) {
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.numeric_value), 1000).show();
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
