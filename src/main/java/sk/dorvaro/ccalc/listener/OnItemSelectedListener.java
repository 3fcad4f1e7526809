/*
 * Reacts to a new selection in one of the four currency spinners. When the changed spinner is the
 * main currency, it updates that spinner's button picture and has the activity recompute from its
 * convert button. Otherwise the amount, source code and rate come from the main spinner and field.
 * The changed spinner's position among the other three is worked out, and updateValue fills only
 * the changed spinner's field. The flipper texts are refreshed first on every selection.
 */
package sk.dorvaro.ccalc.listener;

import android.database.CursorWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import sk.dorvaro.ccalc.CalculatorActivity;
import sk.dorvaro.ccalc.MainActivity;
import sk.dorvaro.ccalc.R;

public class OnItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
	
	MainActivity activity;
	
	public OnItemSelectedListener(MainActivity a) {
		super();
		activity = a;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.updateFlipperTexts();
		// Stays -1 if the parent is not one of the four spinners.
		int mainCurrencyId = -1;
		switch (parent.getId()) {
		case R.id.spinner_curr1:
			mainCurrencyId = MainActivity.CURR_GR1;
			break;
		case R.id.spinner_curr2:
			mainCurrencyId = MainActivity.CURR_GR2;
			break;
		case R.id.spinner_curr3:
			mainCurrencyId = MainActivity.CURR_GR3;
			break;
		case R.id.spinner_curr4:
			mainCurrencyId = MainActivity.CURR_GR4;
			break;
		}
		if (activity.getMainCurrencyID() == mainCurrencyId) {
			int idChanged = -1;
			switch (parent.getId()) {
			case R.id.spinner_curr1:
				idChanged = R.id.b_convert1;
				activity.setButtonPictures(R.id.b_convert1, (Spinner) parent, R.drawable.ic_convert3);
				break;
			case R.id.spinner_curr2:
				idChanged = R.id.b_convert2;
				activity.setButtonPictures(R.id.b_convert2, (Spinner) parent, R.drawable.ic_convert3);
				break;
			case R.id.spinner_curr3:
				idChanged = R.id.b_convert3;
				activity.setButtonPictures(R.id.b_convert3, (Spinner) parent, R.drawable.ic_convert3);
				break;
			case R.id.spinner_curr4:
				idChanged = R.id.b_convert4;
				activity.setButtonPictures(R.id.b_convert4, (Spinner) parent, R.drawable.ic_convert3);
				break;
			}
			// Passes the convert button that belongs to the changed spinner as the view that
			// changed.
			activity.updateEditTexts(activity.findViewById(idChanged));
		}
		else {
			int sourceSpinnerId = -1;
			int ratesArrayPosition = -1;
			int sourceEditId = -1;
			// ratesArrayPosition is the changed spinner's rank, 0 to 2, among the three non-main
			// spinners in order 1 to 4. For example, with main group 3, spinner_curr1 gives 0 and
			// spinner_curr4 gives 2.
			switch (activity.getMainCurrencyID()) {
			case MainActivity.CURR_GR1:
				sourceSpinnerId = R.id.spinner_curr1;
				sourceEditId = R.id.t_value1;
				switch (parent.getId()) {
				case R.id.spinner_curr2:
					ratesArrayPosition = 0;
					break;
				case R.id.spinner_curr3:
					ratesArrayPosition = 1;
					break;
				case R.id.spinner_curr4:
					ratesArrayPosition = 2;
					break;
				}
				break;
			case MainActivity.CURR_GR2:
				sourceSpinnerId = R.id.spinner_curr2;
				sourceEditId = R.id.t_value2;
				switch (parent.getId()) {
				case R.id.spinner_curr1:
					ratesArrayPosition = 0;
					break;
				case R.id.spinner_curr3:
					ratesArrayPosition = 1;
					break;
				case R.id.spinner_curr4:
					ratesArrayPosition = 2;
					break;
				}
				break;
			case MainActivity.CURR_GR3:
				sourceSpinnerId = R.id.spinner_curr3;
				sourceEditId = R.id.t_value3;
				switch (parent.getId()) {
				case R.id.spinner_curr1:
					ratesArrayPosition = 0;
					break;
				case R.id.spinner_curr2:
					ratesArrayPosition = 1;
					break;
				case R.id.spinner_curr4:
					ratesArrayPosition = 2;
					break;
				}
				break;
			case MainActivity.CURR_GR4:
				sourceSpinnerId = R.id.spinner_curr4;
				sourceEditId = R.id.t_value4;
				switch (parent.getId()) {
				case R.id.spinner_curr1:
					ratesArrayPosition = 0;
					break;
				case R.id.spinner_curr2:
					ratesArrayPosition = 1;
					break;
				case R.id.spinner_curr3:
					ratesArrayPosition = 2;
					break;
				}
				break;
			}
			Double amount;
			// The amount comes from the main currency's field, read with the separator preferences.
			// An empty or non-numeric field only updates the button picture and stops.
			try {
				amount = Double.parseDouble(CalculatorActivity.stripFormatting(activity, ((EditText)activity.findViewById(sourceEditId)).getText().toString()));
			} catch (Exception e) {
				switch (parent.getId()) {
				case R.id.spinner_curr1:
					activity.setButtonPictures(R.id.b_convert1, (Spinner) parent, R.drawable.ic_convert3);
					break;
				case R.id.spinner_curr2:
					activity.setButtonPictures(R.id.b_convert2, (Spinner) parent, R.drawable.ic_convert3);
					break;
				case R.id.spinner_curr3:
					activity.setButtonPictures(R.id.b_convert3, (Spinner) parent, R.drawable.ic_convert3);
					break;
				case R.id.spinner_curr4:
					activity.setButtonPictures(R.id.b_convert4, (Spinner) parent, R.drawable.ic_convert3);
					break;
				}
				return;
			}
			Spinner source = activity.findViewById(sourceSpinnerId);
		    // The selected spinner item is a cursor row; its "curr" column gives the source code
		    // and its "ivalue" column gives the source rate as text.
		    CursorWrapper cw = (CursorWrapper) source.getSelectedItem();
		    String sourceCurr = cw.getString(cw.getColumnIndex("curr"));
		    String temp = cw.getString(cw.getColumnIndex("ivalue"));
		    Double sourceIValue = Double.parseDouble(temp);
			// Each branch sets the changed spinner's button picture, then writes into that
			// spinner's own field; the boolean argument is true in every call.
			switch (parent.getId()) {
				case R.id.spinner_curr1:
					activity.setButtonPictures(R.id.b_convert1, (Spinner) parent, R.drawable.ic_convert3);
					activity.updateValue(R.id.spinner_curr1, sourceCurr, true, amount, sourceIValue, R.id.t_value1, ratesArrayPosition);
					break;
				case R.id.spinner_curr2:
					activity.setButtonPictures(R.id.b_convert2, (Spinner) parent, R.drawable.ic_convert3);
					activity.updateValue(R.id.spinner_curr2, sourceCurr, true, amount, sourceIValue, R.id.t_value2, ratesArrayPosition);
					break;
				case R.id.spinner_curr3:
					activity.setButtonPictures(R.id.b_convert3, (Spinner) parent, R.drawable.ic_convert3);
					activity.updateValue(R.id.spinner_curr3, sourceCurr, true, amount, sourceIValue, R.id.t_value3, ratesArrayPosition);
					break;
				case R.id.spinner_curr4:
					activity.setButtonPictures(R.id.b_convert4, (Spinner) parent, R.drawable.ic_convert3);
					activity.updateValue(R.id.spinner_curr4, sourceCurr, true, amount, sourceIValue, R.id.t_value4, ratesArrayPosition);
					break;
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
