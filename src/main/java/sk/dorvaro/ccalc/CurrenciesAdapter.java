/*
 * Backs the converter list. loadRows takes as many currencies as the currencies-on-screen setting
 * allows, capped by the rates list, from pref slots 100 onward. It fills empty or unknown slots
 * from the rates and writes them back. One row is selected and holds the typed string in value,
 * which pressKey edits; every other row shows that amount converted from the selected row's rate
 * to its own. Tapping a row's value moves the selection, and the converted amount becomes the new
 * typed value. Taps on a code and long presses go to the listener.
 */
package sk.dorvaro.ccalc;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import core.CurrencyDataSource.CurrencyDataResult;
import core.CurrencyPrefs;
import model.Currency;

/**
 * The main screen's rows: the currencies on screen (pref slots 100 + row, else the next currencies
 * of the rates in order). The selected row holds the typed value; every other row shows it
 * converted. A tap on a row's value selects that row, a tap on its code reports a click, a long
 * press reports a long click.
 */
public class CurrenciesAdapter extends RecyclerView.Adapter<CurrenciesAdapter.ViewHolder> {

    public interface CurrenciesListener {
        void onCurrencyClicked(int position, Currency currency);

        void onCurrencyLongClicked(int position, Currency currency);
    }

    private final Context context;
    private final List<Currency> currencies = new ArrayList<>();
    private CurrencyDataResult data;
    private CurrenciesListener listener;
    private int selectedPosition;
    /**
     * The selected row's amount as typed, starting at "1"; getDisplayValue parses it with
     * BigDecimal for every other row.
     */
    private String value = "1";

    public CurrenciesAdapter(Context context, CurrencyDataResult data) {
        this.context = context;
        this.data = data;
        loadRows();
    }

    private void loadRows() {
        // For example, 12 known currencies and a setting of 5 give 5 rows; a setting above 12
        // still gives 12.
        int count = Math.min(data.getCurrencies().size(),
                CurrencyPrefs.getCurrenciesOnScreen(context.getString(R.string.pref_def_currencies_on_screen)));
        List<Currency> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // A slot whose stored code matches no currency leaves null here, which the loop below
            // fills.
            rows.add(data.getCurrency(CurrencyPrefs.getCurrencyCodeAt(100 + i)));
        }
        // Rows with no stored (or no known) code take the first currencies not shown yet, and keep them.
        int next = 0;
        for (int i = 0; i < count; i++) {
            // next is shared by all rows, so the rates are scanned once in order. For example,
            // rows [USD, null, EUR] over rates [EUR, USD, GBP] skip EUR and USD and put GBP in row
            // 1.
            while (rows.get(i) == null) {
                Currency candidate = data.getCurrencies().get(next++);
                if (!rows.contains(candidate)) {
                    rows.set(i, candidate);
                    // Written back so the next load shows the same currency in this slot.
                    CurrencyPrefs.setCurrencyCodeAt(100 + i, candidate.getCode());
                }
            }
        }
        currencies.clear();
        currencies.addAll(rows);
        // Fewer rows than before can leave the selection past the end, so it falls back to the
        // first row.
        if (selectedPosition >= count) {
            selectedPosition = 0;
        }
    }

    public void setListener(CurrenciesListener listener) {
        this.listener = listener;
    }

    public void setRates(CurrencyDataResult data) {
        this.data = data;
        refresh();
    }

    /** Reads the rows again from the settings and the rates, and redraws them. */
    public void refresh() {
        loadRows();
        notifyDataSetChanged();
    }

    public void restoreValue(int position, String value) {
        // An out-of-range position selects row 0, and a null or empty value restarts at "1".
        selectedPosition = position >= 0 && position < currencies.size() ? position : 0;
        this.value = value == null || value.isEmpty() ? "1" : value;
        notifyDataSetChanged();
    }

    /** Digits append, KEYCODE_COMMA adds the decimal mark once, KEYCODE_DEL removes the last character. */
    public void pressKey(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            String digit = String.valueOf(keyCode - KeyEvent.KEYCODE_0);
            // A lone "0" is replaced rather than extended: "0" then 5 gives "5". "0." is not "0",
            // so "0." then 5 gives "0.5".
            value = value.equals("0") ? digit : value + digit;
        } else if (keyCode == KeyEvent.KEYCODE_COMMA) {
            if (!value.contains(".")) {
                // Always a "." whatever the key, so BigDecimal can parse the value.
                value += ".";
            }
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Deleting never leaves an empty string: "12" becomes "1", then "0".
            value = value.length() > 1 ? value.substring(0, value.length() - 1) : "0";
        } else {
            // Other keys change nothing and skip the redraw.
            return;
        }
        notifyDataSetChanged();
    }

    /** The row's amount: the typed value in the selected row, else the converted one. */
    public String getDisplayValue(int position) {
        if (position == selectedPosition) {
            return value;
        }
        // Computes amount times the row's rate over the selected rate. For example, "10" with the
        // selected rate at 1 and the row's at 1.1 gives 11, written by the stored RateFormat.
        return Currency.convert(new BigDecimal(value), getSelectedCurrency().getRate(),
                currencies.get(position).getTargetRate(), CurrencyPrefs.getRateFormat());
    }

    private void select(int position) {
        if (position != RecyclerView.NO_POSITION && position != selectedPosition) {
            // The new typed value is the formatted conversion, so the amounts on screen stay put,
            // rounded to the format's decimal places.
            value = getDisplayValue(position);
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    public int getSelectedPosition() { return selectedPosition; }

    public Currency getSelectedCurrency() { return currencies.get(selectedPosition); }

    public String getCurrencyValue() { return value; }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<Currency> getCurrencies() { return currencies; }

    public Currency getCurrency(int position) { return currencies.get(position); }

    /**
     * Changes only the row in memory; the pref slot keeps its code, so the next refresh() brings
     * the stored currency back.
     */
    public void setCurrency(int position, Currency currency) {
        currencies.set(position, currency);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() { return currencies.size(); }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.currency_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Currency currency = currencies.get(position);
        holder.code.setText(currency.getCode());
        holder.value.setText(getDisplayValue(position));
        holder.itemView.setSelected(position == selectedPosition);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView code;
        final TextView value;

        ViewHolder(View itemView) {
            super(itemView);
            code = itemView.findViewById(R.id.currencyCode);
            value = itemView.findViewById(R.id.currencyValue);
            code.setOnClickListener(v -> {
                // The position is NO_POSITION while the row is being removed or rebound, so no
                // click is reported then.
                int position = getBindingAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onCurrencyClicked(position, currencies.get(position));
                }
            });
            // select() itself ignores NO_POSITION and taps on the row already selected.
            value.setOnClickListener(v -> select(getBindingAdapterPosition()));
            View.OnLongClickListener longClick = v -> {
                int position = getBindingAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onCurrencyLongClicked(position, currencies.get(position));
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            };
            itemView.setOnLongClickListener(longClick);
            // code and value take their own touches, having click listeners, so they need the long
            // press handler too; all three report the same row.
            code.setOnLongClickListener(longClick);
            value.setOnLongClickListener(longClick);
        }
    }
}
