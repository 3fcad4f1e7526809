/*
 * Shows a form for adding, editing, deleting or making default one currency, hosted either by the
 * detail activity or by the list activity. onCreate loads the currency named by the item_id
 * argument and sets up a 9-fraction-digit locale formatter, and onCreateView wires up the fields
 * and buttons. The rate and inverse fields show locale-formatted numbers when not focused and
 * plain digits while focused, and focusedFieldId records which one holds plain text. saveCurrency
 * and the reverse button read that field to parse correctly. Rates are shown relative to the
 * user's default currency and converted back when saved.
 */
package sk.dorvaro.ccalc.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import sk.dorvaro.ccalc.CurrencyDetailActivity;
import sk.dorvaro.ccalc.CurrencyListActivity;
import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalc.db.DB;
import sk.dorvaro.ccalc.helper.Analytics;
import sk.dorvaro.ccalc.helper.Prefs;
import sk.dorvaro.ccalc.helper.Theme;
import sk.dorvaro.ccalc.listeners.EditTextWatcher;
import sk.dorvaro.ccalc.objects.Currency;

public class CurrencyDetailFragment extends Fragment {
	TextWatcher rateWatcher;
	TextWatcher inverseWatcher;
	/**
	 * Locale number format with at least 9 fraction digits; formats and parses the rate fields
	 * whenever they are not being edited.
	 */
	DecimalFormat decimalFormat;
	/**
	 * Id of the rate field that currently has focus, or -1. The field named here holds plain
	 * digits and the other holds locale-formatted text.
	 */
	int focusedFieldId;
	/**
	 * Static, so the value is shared by every instance and replaced each time onCreate runs.
	 */
	static Theme theme;

	/**
	 * The fragment argument representing the item ID that this fragment
	 * represents.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	/**
	 * The currency this fragment is presenting.
	 */
	private Currency currency;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public CurrencyDetailFragment() {
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be applied to the activity before onCreateView inflates the layout, so
		// the views pick up its styles.
		theme = Theme.fromPrefs(getActivity());
		getActivity().setTheme(theme.layoutId);

		// Without this argument (CurrencyDetailActivity passes it on as null), currency stays null
		// and the form opens in add mode.
		if (getArguments().getString(ARG_ITEM_ID) != null) {
			// getArguments() must not be null here; a missing key just means add mode.
			currency = DB.getCurrency(getActivity(), getArguments().getString(
					ARG_ITEM_ID));
		}

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // With 9 minimum fraction digits, 1 is shown as "1.000000000" in an English locale.
        decimalFormat = (DecimalFormat) NumberFormat.getInstance();
        decimalFormat.setMinimumFractionDigits(9);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_detail_currency,
				container, false);
		// Set to false for a new currency; the delete button's listener reads it through the final
		// copy edMode.
		boolean editMode = true;

        String defCurrency = Prefs.getDefaultCurrency(getActivity(), true);
        EditText rateBox = view.findViewById(R.id.rateEt);
        rateBox.setHint(getString(R.string.default_currency_value_for) +
                defCurrency);
        EditText inverseBox = view.findViewById(R.id.inverseEt);
        inverseBox.setHint(getString(R.string.default_currency_1) + defCurrency);


		// Fields are filled before the focus listeners are attached, so filling them cannot run
		// those listeners.
		if (currency != null) {
			// editing existing currency
			populateFields(view, currency);

		} else {
			// create new currency
			editMode = false;
			getActivity().setTitle(R.string.title_activity_card_add);
			Button button = view.findViewById(R.id.deleteBt);
			button.setText(R.string.clear);

			CheckBox hideBox = view.findViewById(R.id.hiddenBox);
			// toggle flips the layout's initial state of the box. The box is checked when the
			// currency is active, as populateFields shows.
			hideBox.toggle();

			// Making a currency the default needs a stored code, so the button is disabled and
			// hidden in add mode.
			view.findViewById(R.id.reverseBt).setEnabled(false);
			view.findViewById(R.id.reverseBt).setVisibility(View.GONE);

		}

        // Only the field being edited gets its watcher. The other field's watcher is removed
        // first, so the two fields never both have one attached, and a field's own watcher is
        // removed before it is added, so it is never attached twice.
        rateWatcher = new EditTextWatcher(getActivity(), view, R.id.rateEt);
        inverseWatcher = new EditTextWatcher(getActivity(), view, R.id.inverseEt);
        final EditText rateField = view.findViewById(R.id.rateEt);
        final EditText inverseField = view.findViewById(R.id.inverseEt);

        rateField.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view1, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    ((EditText) view.findViewById(R.id.inverseEt)).removeTextChangedListener(inverseWatcher);
                    ((EditText) view1).removeTextChangedListener(rateWatcher);
                    ((EditText) view1).addTextChangedListener(rateWatcher);
                }
                // Returning false lets the EditText still handle the touch itself, so focus and
                // the cursor work as usual.
                return false;
            }
        });

        inverseField.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view1, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    ((EditText) view.findViewById(R.id.rateEt)).removeTextChangedListener(rateWatcher);
                    ((EditText)view1).removeTextChangedListener(inverseWatcher);
                    ((EditText)view1).addTextChangedListener(inverseWatcher);
                }
                return false;
            }
        });

        rateField.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus, the locale text is rewritten as plain digits before the
                // watcher is attached. For example, "1,234.500000000" in an English locale becomes
                // "1234.5". If the watcher were attached first, this setText would trigger it.
                if(hasFocus) {
                    try {
                        focusedFieldId = R.id.rateEt;
                        Number amount = decimalFormat.parse(rateField.getText().toString());
                        BigDecimal bd = new BigDecimal(amount.toString());
                        ((EditText) v).setText(bd.toPlainString());
                        ((EditText) view.findViewById(R.id.inverseEt)).removeTextChangedListener(inverseWatcher);
                        ((EditText) v).removeTextChangedListener(rateWatcher);
                        ((EditText) v).addTextChangedListener(rateWatcher);

                    } catch (ParseException e) {
                    }
                } else {
                    // The watchers are detached before reformatting, so setText does not fire
                    // them. Double.parseDouble accepts only plain digits, so text that fails to
                    // parse is left unchanged.
                    focusedFieldId = -1;
                    ((EditText) view.findViewById(R.id.inverseEt)).removeTextChangedListener(inverseWatcher);
                    ((EditText) v).removeTextChangedListener(rateWatcher);
                    try {
                        rateField.setText(decimalFormat.format(Double.parseDouble(rateField.getText()
                                .toString())));
                    } catch (Exception e) {
                    }
                }

            }
        });

        inverseField.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    try {
                        // Same as the rate field, except that the inverse field is also
                        // highlighted while focused.
                        focusedFieldId = R.id.inverseEt;
                        Number amount = decimalFormat.parse(inverseField.getText().toString());
                        BigDecimal bd = new BigDecimal(amount.toString());
                        ((EditText)v).setText(bd.toPlainString());
                        ((EditText) view.findViewById(R.id.rateEt)).removeTextChangedListener(rateWatcher);
                        ((EditText) v).removeTextChangedListener(inverseWatcher);
                        ((EditText) v).addTextChangedListener(inverseWatcher);

                        ((EditText) v).setTextColor(getActivity().getResources().getColor(theme.highlightColor));

                    } catch (ParseException e) {
                    }
                } else {
                    // Reformats the plain text back to locale form with the watchers detached, and
                    // restores the normal text color.
                    focusedFieldId = -1;
                    ((EditText) view.findViewById(R.id.rateEt)).removeTextChangedListener(rateWatcher);
                    ((EditText) v).removeTextChangedListener(inverseWatcher);
                    try {
                        inverseField.setText(decimalFormat.format(Double.parseDouble(inverseField.getText()
                                .toString())));
                    } catch (Exception e) {
                    }
                    ((EditText) v).setTextColor(getActivity().getResources().getColor(theme.secondaryTextColor));
                }

            }
        });

		Button button = view.findViewById(R.id.reverseBt);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View button) {
                // The stored default has the form "code;value", and parts[1] is used below as the
                // multiplier into the EUR basis.
                String[] parts = Prefs.getDefaultCurrency(getActivity(), false).split(";");

                // The fields are looked up in the activity's view hierarchy, not in this
                // fragment's view.
                String inverseText = ((EditText) getActivity().findViewById(R.id.inverseEt)).getText().toString();
                String codeText = ((EditText) getActivity().findViewById(R.id.codeEt)).getText().toString();

                String currency;
                String valueString;

                if (inverseText != null && !"".equals(inverseText)) {
                    // Text in the focused field is already plain digits. Otherwise it is
                    // locale-formatted and is parsed first; if parsing fails, the raw text is
                    // kept.
                    if(focusedFieldId != R.id.inverseEt){
                        //amount is in user locale format
                        try {
                            inverseText = decimalFormat.parse(inverseText).toString();
                        } catch (ParseException e) {
                        }
                    }
                    valueString = inverseText.replace(',', '.');
                } else
                    valueString = "1.0";

                if (codeText != null && !"".equals(codeText)) {
                    currency = codeText.toUpperCase(Locale.ROOT);
                } else {
					// An empty code makes EUR the default.
					currency = "EUR";
				}

				// A non-EUR default scales the entered inverse into the EUR basis. For example, an
				// inverse of 2 with the default "USD;1.1" stores 2.2.
				if (!"EUR".equalsIgnoreCase(parts[0])) {
					valueString = new BigDecimal(valueString).multiply(new BigDecimal(parts[1])).toPlainString();
				}

				Toast.makeText(getActivity(),
						getActivity().getString(R.string.tst_def_curr) + " " + currency,
						Toast.LENGTH_SHORT).show();

				// save the default currency
				Prefs.setDefaultCurrency(getActivity(), currency, valueString);

				// The detail activity closes after the change, and the list activity refreshes to
				// show the new default.
				if (getActivity() instanceof CurrencyDetailActivity) {
					getActivity().finish();
				} else if (getActivity() instanceof CurrencyListActivity) {
					((CurrencyListActivity) getActivity()).refreshList();
				}
			}
		});

		button = view.findViewById(R.id.deleteBt);
        // editMode is reassigned above, so the anonymous listener captures this final copy
        // instead.
        final boolean edMode = editMode;
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View button) {
				// clear the form for a new currency, otherwise delete it
                if(!edMode) {
                    // clear the input form
                    ((EditText) view.findViewById(R.id.codeEt)).setText("");
                    ((EditText) view.findViewById(R.id.nameEt)).setText("");
                    ((EditText) view.findViewById(R.id.rateEt)).setText("");
                    ((EditText) view.findViewById(R.id.inverseEt)).setText("");
                    ((CheckBox) view.findViewById(R.id.favBox)).setChecked(false);
                    ((CheckBox) view.findViewById(R.id.hiddenBox)).setChecked(true);
                } else {
                    // confirmDelete finishes the hosting activity after OK is pressed, or refreshes
                    // the list when the list activity hosts the form.
                    confirmDelete(getActivity(), ((EditText) view.findViewById(R.id.codeEt)).getText().toString());
                }
			}

		});

		button = view.findViewById(R.id.saveBt);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View button) {
                saveCurrency(view);
			}
		});

		// cancel clicking
		if (getActivity() instanceof CurrencyDetailActivity) {
			// Cancel only closes a standalone detail screen; when the list activity hosts the
			// form, the button is hidden.
			button = view.findViewById(R.id.cancelBt);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View button) {
					getActivity().finish();
				}
			});
		} else {
			view.findViewById(R.id.cancelBt).setVisibility(View.GONE);
		}

		// skin it
		view.findViewById(R.id.scrollView).setBackgroundResource(
				theme.backgroundId);
		theme.applyTo(getActivity(), view.findViewById(R.id.saveBt));
		theme.applyTo(getActivity(), view.findViewById(R.id.cancelBt));
		theme.applyTo(getActivity(), view.findViewById(R.id.reverseBt));
		theme.applyTo(getActivity(), view.findViewById(R.id.deleteBt));

		// A filterColor of -1 means the theme sets no background for the input fields.
		if (theme.filterColor != -1) {
			view.findViewById(R.id.codeEt).setBackgroundResource(
					theme.filterColor);
			view.findViewById(R.id.nameEt).setBackgroundResource(
					theme.filterColor);
			view.findViewById(R.id.rateEt).setBackgroundResource(
					theme.filterColor);
			view.findViewById(R.id.inverseEt).setBackgroundResource(
					theme.filterColor);
		}

		((EditText) view.findViewById(R.id.codeEt)).setTextColor(getActivity().getResources().getColor(theme.secondaryTextColor));
		((EditText) view.findViewById(R.id.nameEt)).setTextColor(getActivity().getResources().getColor(theme.secondaryTextColor));
		((EditText) view.findViewById(R.id.rateEt)).setTextColor(getActivity().getResources().getColor(theme.secondaryTextColor));
		((EditText) view.findViewById(R.id.inverseEt)).setTextColor(getActivity().getResources().getColor(theme.secondaryTextColor));

		((TextView) view.findViewById(R.id.codeTv)).setTextColor(getActivity().getResources().getColor(theme.textColor));
		((TextView) view.findViewById(R.id.nameTv)).setTextColor(getActivity().getResources().getColor(theme.textColor));
		((TextView) view.findViewById(R.id.rateTv)).setTextColor(getActivity().getResources().getColor(theme.textColor));
		((TextView) view.findViewById(R.id.inverseTv)).setTextColor(getActivity().getResources().getColor(theme.textColor));


		return view;
	}

	private void populateFields(View view, Currency currency) {
		// The stored rate and inverse are relative to the EUR basis, and both are converted below
		// for display relative to the default currency.
		BigDecimal value = currency.getRate();
		BigDecimal invertedValue = currency.getInverseRate();

		if (value == null)
			value = new BigDecimal(1);

        String defCurr = Prefs.getDefaultCurrency(getActivity(), true);
		Currency defaultCurr = DB.getCurrency(getActivity(), defCurr);

        // The default currency is shown as exactly 1 in both directions. Its code, rates and
        // delete button are locked, and INVISIBLE keeps the button's space in the layout.
        if(currency.getCode().equals(defCurr)) {
            value = BigDecimal.valueOf(1f);
            invertedValue = BigDecimal.valueOf(1f);

            view.findViewById(R.id.codeEt).setEnabled(false);
            view.findViewById(R.id.rateEt).setEnabled(false);
            view.findViewById(R.id.inverseEt).setEnabled(false);

            view.findViewById(R.id.deleteBt).setEnabled(false);
            view.findViewById(R.id.deleteBt).setVisibility(View.INVISIBLE);
        } else {
            // A default currency that is not stored is the rates' base (EUR;1.0 when none is set).
            value = value.multiply(defaultCurr == null ? BigDecimal.ONE : defaultCurr.getInverseRate());
            invertedValue = BigDecimal.valueOf(1f/value.doubleValue());

            // The code of an existing currency is never editable, because saving keys the row by
            // that code.
            view.findViewById(R.id.codeEt).setEnabled(false);
            view.findViewById(R.id.rateEt).setEnabled(true);
            view.findViewById(R.id.inverseEt).setEnabled(true);
        }

		// fill the edit text boxes with currency specific values
		((EditText) view.findViewById(R.id.codeEt)).setText(currency
				.getCode());
		((EditText) view.findViewById(R.id.nameEt)).setText(currency
				.getName());
        ((EditText) view.findViewById(R.id.rateEt)).setText(decimalFormat.format(value.doubleValue()));
		((EditText) view.findViewById(R.id.inverseEt)).setText(decimalFormat.format(invertedValue.doubleValue()));

		// initialize the check boxes
        view.findViewById(R.id.favBox).setEnabled(true);

        // The favorite box mirrors isFavorite, and the hidden box is checked when isActive is
        // true.
        if (currency.isFavorite()) {
			((CheckBox) view.findViewById(R.id.favBox)).setChecked(true);
		} else {
			((CheckBox) view.findViewById(R.id.favBox)).setChecked(false);
		}

		if (currency.isActive()) {
			((CheckBox) view.findViewById(R.id.hiddenBox))
					.setChecked(true);
		} else {
			((CheckBox) view.findViewById(R.id.hiddenBox))
					.setChecked(false);
		}
	}

	/**
	 * Context must be an Activity because OK casts it and finishes it, or refreshes the list when it
	 * is the list activity. That happens even when nothing was deleted. The dialog cannot be
	 * cancelled, so the user must choose OK or Cancel.
	 */
	public static void confirmDelete(final Context context, final String code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.delete));
		builder.setMessage(context.getString(R.string.delete) + " " + code + "?");
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
						// The toast appears only when at least one row was removed, but the
						// follow-up step below runs either way.
						if (DB.deleteCurrency(context, code) > 0) {
							Toast.makeText(context,
									context.getString(R.string.tst_currency_deleted),
									Toast.LENGTH_LONG).show();
						}
						if (context instanceof CurrencyListActivity) {
							((CurrencyListActivity) context).refreshList();
						} else {
							((Activity) context).finish();
						}
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

    /**
     * An empty code returns without saving. An empty or zero rate becomes 1 and an empty inverse
     * becomes 1. The focused field is read as plain digits, and an unfocused one as locale text,
     * falling back to plain digits. Any parse failure returns without saving.
     */
    public void saveCurrency(View view) {
        BigDecimal value, invertedValue;
        // The code is uppercased with Locale.ROOT, so it matches how codes are stored regardless
        // of the device locale.
        String currency = ((EditText) view.findViewById(R.id.codeEt)).getText().toString().toUpperCase(Locale.ROOT);
        String rate = ((EditText) view.findViewById(R.id.rateEt)).getText().toString();
        String iRate = ((EditText) view.findViewById(R.id.inverseEt)).getText().toString();

        if(currency == null || "".equals(currency)) {
            return;
        }
        // Only the literal text "0" is caught here; text such as "0.00" is caught later by the
        // signum check.
        if(rate == null || "".equals(rate) || "0".equals(rate)) {
            rate = "1";
        }
        if(iRate == null || "".equals(iRate)) {
            iRate = "1";
        }

        try {

            // The focused field was rewritten to plain digits when it gained focus, so only a
            // comma needs replacing before BigDecimal parses it.
            if(focusedFieldId == R.id.rateEt) {
                //rate is in decimal format
                rate = rate.replace(',', '.');
                value = new BigDecimal(rate);
            } else {
                //rate is in user locale format
                Number amount = null;
                try {
                    // An unfocused field holds locale text, for example "1,234.500000000" in an
                    // English locale, which parses to 1234.5. If locale parsing fails, the text is
                    // tried as plain digits, and a BigDecimal failure falls through to the outer
                    // catch.
                    amount = decimalFormat.parse(rate);
                    rate = amount.toString();
                    rate = rate.replace(',', '.');
                    value = new BigDecimal(rate);
                } catch (ParseException e) {
                    rate = rate.replace(',', '.');
                    value = new BigDecimal(rate);
                }
            }


            if(focusedFieldId == R.id.inverseEt) {
                //rate is in decimal format
                iRate = iRate.replace(',', '.');
                invertedValue = new BigDecimal(iRate);
            } else {
                //rate is in user locale format
                Number amount = null;
                try {
                    amount = decimalFormat.parse(iRate);
                    iRate = amount.toString();
                    iRate = iRate.replace(',', '.');
                    invertedValue = new BigDecimal(iRate);
                } catch (ParseException e) {
                    iRate = iRate.replace(',', '.');
                    invertedValue = new BigDecimal(iRate);
                }
            }

        } catch (Exception eee) {
            return;
        }
        // Catches zero written in any form, such as "0.00", and replaces it with 1.
        if (value.signum() == 0) {
            value = new BigDecimal(1);
        }

        // convert the values
        String def = Prefs.getDefaultCurrency(getActivity(), true);

        // A non-EUR default converts the entered rate into the EUR basis and recomputes the
        // inverse, so the typed inverse is dropped. For example, an entry of 2 with a default rate
        // of 0.9 gives 1.8 and an inverse of 0.555555556, rounded to 9 places HALF_EVEN. With EUR
        // as the default, both values are saved as typed.
        if (!"EUR".equals(def)) {
            Currency currDef = DB.getCurrency(getActivity(), def);
            value = value.multiply(currDef.getRate());
            invertedValue = new BigDecimal(1).divide(value, 9, RoundingMode.HALF_EVEN);
        }

        try {
            // create POJO
            Currency card = new Currency(
                    currency,
                    ((EditText) view.findViewById(R.id.nameEt)).getText().toString(),
                    value,
                    invertedValue,
                    ((CheckBox) view.findViewById(R.id.favBox)).isChecked(),
                    ((CheckBox) view.findViewById(R.id.hiddenBox)).isChecked(),
                    System.currentTimeMillis());

            // save the currency
            long id = DB.saveCurrency(getActivity(), card);

            // inform about the status
            if (id == DB.UPDATED) {
                // DB.UPDATED means an existing row with this code was overwritten; any other id
                // counts as an insert.
                Toast.makeText(getActivity(), getString(R.string.tst_contact_updated), Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.tst_contact_inserted), Toast.LENGTH_LONG)
                        .show();
            }

            // Any host other than the detail activity is treated as the list activity and
            // refreshed.
            if (getActivity() instanceof CurrencyDetailActivity) {
                getActivity().finish();
            } else {
                ((CurrencyListActivity) getActivity()).refreshList();
            }

        } catch (Exception eee) {
        }
    }

    @Override
	public void onStart() {
		super.onStart();
        // Logs the "detail" event each time the fragment starts, including when it returns from
        // the background.
        Analytics.startSessionAndLogEvent(getActivity(), "detail");
	}
}
