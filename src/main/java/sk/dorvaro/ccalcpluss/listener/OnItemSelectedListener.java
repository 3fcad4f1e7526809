/*
 * Handles a selection in any of the four currency spinners. Each selection first asks the activity
 * to refresh rates, then takes one of two paths. If the changed spinner belongs to the row the
 * activity reports as selected, only that row's value field goes to updateEditTexts. Otherwise the
 * amount typed in the selected row is read and passed to updateRate for the changed row, together
 * with the selected row's currency code and ivalue. The listener keeps no state of its own and
 * reaches every view through the activity it was given.
 */
package sk.dorvaro.ccalcpluss.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.MainActivity;
import sk.dorvaro.ccalcpluss.ojects.Currency;

public class OnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    /**
     * Activity that owns the spinners and value fields; every lookup and update goes through it.
     */
    MainActivity activity;

    public OnItemSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        // Runs on every selection, before either branch, even when the amount read further down
        // cannot be parsed.
        activity.refreshRates();

        // Maps the spinner's view id to its row number 1 to 4, the numbering compared with
        // getSelectedIndex below; an unknown id leaves -1.
        int spinner = -1;
        switch (parent.getId()) {
            case R.id.spinner_curr1:
                spinner = 1;
                break;
            case R.id.spinner_curr2:
                spinner = 2;
                break;
            case R.id.spinner_curr3:
                spinner = 3;
                break;
            case R.id.spinner_curr4:
                spinner = 4;
                break;
            default:
                break;
        }

        // The changed spinner is the selected row itself, so its own value field, found through
        // the matching id, is handed to updateEditTexts.
        if (activity.getSelectedIndex() == spinner) {
            int valueId = -1;
            switch (parent.getId()) {
                case R.id.spinner_curr1:
                    valueId = R.id.t_value1;
                    break;
                case R.id.spinner_curr2:
                    valueId = R.id.t_value2;
                    break;
                case R.id.spinner_curr3:
                    valueId = R.id.t_value3;
                    break;
                case R.id.spinner_curr4:
                    valueId = R.id.t_value4;
                    break;
                default:
                    break;
            }
            activity.updateEditTexts(activity.findViewById(valueId));
        }
        else {
            // curId and spinId locate the selected row's value field and spinner. type numbers the
            // changed spinner among the three rows other than the selected one, counting from 0 in
            // row order: with row 3 selected, spinner 4 gets type 2 and spinner 2 gets type 1.
            int curId = -1;
            int type = -1;
            int spinId = -1;
            switch (activity.getSelectedIndex()) {
                case 1:
                    curId = R.id.t_value1;
                    spinId = R.id.spinner_curr1;
                    switch (parent.getId()) {
                        case R.id.spinner_curr1:
                            break;
                        case R.id.spinner_curr2:
                            type = 0;
                            break;
                        case R.id.spinner_curr3:
                            type = 1;
                            break;
                        case R.id.spinner_curr4:
                            type = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    curId = R.id.t_value2;
                    spinId = R.id.spinner_curr2;
                    switch (parent.getId()) {
                        case R.id.spinner_curr1:
                            type = 0;
                            break;
                        case R.id.spinner_curr2:
                            break;
                        case R.id.spinner_curr3:
                            type = 1;
                            break;
                        case R.id.spinner_curr4:
                            type = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 3:
                    curId = R.id.t_value3;
                    spinId = R.id.spinner_curr3;
                    switch (parent.getId()) {
                        case R.id.spinner_curr1:
                            type = 0;
                            break;
                        case R.id.spinner_curr2:
                            type = 1;
                            break;
                        case R.id.spinner_curr3:
                            break;
                        case R.id.spinner_curr4:
                            type = 2;
                            break;
                        default:
                            break;
                    }
                    break;
                case 4:
                    curId = R.id.t_value4;
                    spinId = R.id.spinner_curr4;
                    switch (parent.getId()) {
                        case R.id.spinner_curr1:
                            type = 0;
                            break;
                        case R.id.spinner_curr2:
                            type = 1;
                            break;
                        case R.id.spinner_curr3:
                            type = 2;
                            break;
                        case R.id.spinner_curr4:
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;

            }
            // Commas become dots, so "1,5" parses as 1.5. Any failure here ends the handler with
            // no update. This includes empty or non-numeric text. It also includes a selected
            // index outside 1 to 4, which leaves curId at -1 so that no view is found.
            Double val;
            try {
                val = Double.parseDouble(
                        ((EditText) activity.findViewById(curId)).getText().toString().replace(',', '.')
                    );
            } catch (Exception e) {
                return;
            }

            // The selected row's spinner must hold Currency items with a non-null ivalue;
            // otherwise the cast or the doubleValue call fails outside the try above.
            Spinner spin = (Spinner) activity.findViewById(spinId);
            Currency currApp = (Currency) spin.getSelectedItem();
            String tmpstr = currApp.getCode();
            Double tmpdbl = currApp.getIvalue().doubleValue();
            // Each case passes the changed spinner, its own value field as the target, and the
            // type computed above.
            switch (parent.getId()) {
                case R.id.spinner_curr1:
                    activity.updateRate(
                            R.id.spinner_curr1, tmpstr, true,
                            val, tmpdbl, R.id.t_value1, type
                        );
                    break;
                case R.id.spinner_curr2:
                    activity.updateRate(
                            R.id.spinner_curr2, tmpstr, true,
                            val, tmpdbl, R.id.t_value2, type
                        );
                    break;
                case R.id.spinner_curr3:
                    activity.updateRate(
                            R.id.spinner_curr3, tmpstr, true,
                            val, tmpdbl, R.id.t_value3, type
                        );
                    break;
                case R.id.spinner_curr4:
                    activity.updateRate(
                            R.id.spinner_curr4, tmpstr, true,
                            val, tmpdbl, R.id.t_value4, type
                        );
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A spinner losing its selection changes nothing.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
