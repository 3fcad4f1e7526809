/*
 * Shows currencies and narrows them as the user types. The adapter keeps two lists. The first is
 * the shown list inside ArrayAdapter, which each filter pass replaces. The second is the private
 * all copy, which never changes and is what every pass searches. getView lets the base class fill
 * the row and then adds the name where the layout has a view for it, and the filter is built once
 * and reused.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.Currency;
import sk.dorvaro.ccalc.R;

/**
 * Currencies in a list or spinner: each row shows the code in its R.id.currencyCode view, and the
 * name in R.id.list_name where the row has one. The filter keeps the currencies whose code or name
 * holds the text, ignoring case.
 */
public class CurrencyAdapter extends ArrayAdapter<Currency> {

    private final List<Currency> all;
    private Filter filter;

    public CurrencyAdapter(Context context, int resource, List<Currency> currencies) {
        // ArrayAdapter works directly on the list it is given, so it gets its own copy here;
        // otherwise clear and addAll in publishResults would empty and refill the caller's list.
        super(context, resource, R.id.currencyCode, new ArrayList<>(currencies));
        all = new ArrayList<>(currencies);
    }

    public CurrencyAdapter(Context context, int resource, int dropDownResource, List<Currency> currencies) {
        this(context, resource, currencies);
        setDropDownViewResource(dropDownResource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView name = view.findViewById(R.id.list_name);
        if (name != null) {
            name.setText(getItem(position).getName());
        }
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence text) {
                    // A null query, as when the filter is cleared, becomes "", which every string
                    // contains, so all currencies come back. The query "eu" matches code "EUR" as
                    // well as the name "Euro".
                    String query = text == null ? "" : text.toString().toLowerCase(Locale.ROOT);
                    List<Currency> matches = new ArrayList<>();
                    for (Currency currency : all) {
                        // The code must be non-null because only the name is checked for null; a
                        // currency without a name can still match by its code.
                        if (currency.getCode().toLowerCase(Locale.ROOT).contains(query)
                                || (currency.getName() != null && currency.getName().toLowerCase(Locale.ROOT).contains(query))) {
                            matches.add(currency);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence text, FilterResults results) {
                    // Auto-notify is turned off so clear and addAll do not each redraw the list.
                    // The single notifyDataSetChanged call that follows also turns auto-notify
                    // back on.
                    setNotifyOnChange(false);
                    clear();
                    addAll((List<Currency>) results.values);
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
