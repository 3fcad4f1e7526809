/*
 * Lists currencies with their rate against a base currency, the inverse rate and a flag, and
 * narrows that list by text. The constructor reads the decimal count, the base currency and the
 * theme colors once. getView scales each Currency's rate by the base rate and colors the row by
 * whether the currency is active or a favorite. ItemsFilter reloads all currencies from DB on a
 * worker thread and swaps the currencies field on the UI thread. For that reason getItem,
 * getPosition and getCount read this field rather than the list handed to the superclass.
 */
package sk.dorvaro.ccalc.adpters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalc.db.DB;
import sk.dorvaro.ccalc.helper.Prefs;
import sk.dorvaro.ccalc.helper.Theme;
import sk.dorvaro.ccalc.objects.Currency;

public class ListCurrenciesAdapter extends ArrayAdapter implements Filterable {

    private LayoutInflater inflater;
    /**
     * Replaced wholesale by ItemsFilter.publishResults, so it may hold a filtered subset of the
     * constructor's list.
     */
    ArrayList currencies;
    Context context;
    private DecimalFormat format;
    private int decimals;
    private int accentColor;
    private int textColorPrimary;
    private int textColorSecondary;
    /**
     * Stays "EUR" if the stored preference can't be split into a code.
     */
    private String baseCurrency = "EUR";
    private BigDecimal baseRate;
    private int background;

    @Override
    public Object getItem(int position) {
        return getCurrency(position);
    }

    @Override
    public int getPosition(Object item) {
        return findPosition((Currency) item);
    }

    public ListCurrenciesAdapter(Context context, int textViewResourceId, ArrayList objects, int irate) {
        super(context, textViewResourceId, objects);

        this.context = context;
        inflater = LayoutInflater.from(context);

        currencies = objects;
        // Uses the default locale's number format with the fraction digits fixed to the stored
        // decimal count, so 2 decimals render 1.1 as 1.10, with the locale's separator.
        format = (DecimalFormat) NumberFormat.getInstance();
        format.setMinimumFractionDigits(Prefs.getDecimal(context));
        format.setMaximumFractionDigits(Prefs.getDecimal(context));

        decimals = Prefs.getDecimal(context);
        try {
            // stored as "CODE;rate"
            String currency = Prefs.getDefaultCurrency(this.context, false);
            // "USD;1.2" gives baseCurrency USD and baseRate 1.2. The code is assigned first, so if
            // the rate part is missing or can't be parsed, only baseRate falls back.
            baseCurrency = currency.split(";")[0];
            baseRate = new BigDecimal(currency.split(";")[1]);
        } catch (Exception e) {
            // On any failure, including a missing preference, rates are scaled by 1, which leaves
            // them unchanged.
            baseRate = new BigDecimal(1);
            Log.e("skhalmiccalc", "couldn't parse irate of base currency!", e);
            Toast.makeText(this.context, "couldn't parse irate of base currency!", Toast.LENGTH_LONG).show();
        }

        Theme theme = Theme.fromPrefs(context);
        accentColor = context.getResources().getColor(theme.titleColor);
        textColorPrimary = context.getResources().getColor(theme.textColor);
        textColorSecondary = context.getResources().getColor(theme.hintColor);
        background = theme.buttonIconId;
    }

    @Override
    public int getCount() {
        return currencies.size();
    }

    public Currency getCurrency(int position) {
        return (Currency) currencies.get(position);
    }

    /**
     * Relies on Currency equality through indexOf and returns -1 when the currency isn't in the
     * current, possibly filtered, list.
     */
    public int findPosition(Currency c) {
        return currencies.indexOf(c);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.currency_list_row, null);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.title);
            holder.code = convertView.findViewById(R.id.code);
            holder.value = convertView.findViewById(R.id.value);
            holder.inverseValue = convertView.findViewById(R.id.inverseValue);

            holder.flag = convertView.findViewById(R.id.flag);
            // The background is set only when a row is inflated, because every row gets the same
            // one.
            convertView.setBackgroundResource(background);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Guards against a position past the current list, for example after a filter shrank it;
        // such a row is returned unchanged.
        if (position < currencies.size()) {
            Currency c = (Currency) currencies.get(position);
            boolean fav = c.isFavorite();
            boolean vis = c.isActive();

            holder.code.setText(c.getCode());
            holder.name.setText(c.getName());
            String flagname = "c" + holder.code.getText().toString().toLowerCase(Locale.ROOT);

            // The base currency shows 1 in both columns without any arithmetic.
            if (baseCurrency.equals(c.getCode())) {
                holder.value.setText(format.format(1));
                holder.inverseValue.setText(format.format(1));
            } else {
                // With 2 decimals, a rate of 1.1 and a baseRate of 1 give a value of 1.1, shown as
                // 1.10. The inverse is 1 / 1.1 = 0.909…, which HALF_DOWN rounds to 0.91.
                BigDecimal value = c.getRate().multiply(baseRate);
                holder.value.setText(format.format(value));

                try {
                    holder.inverseValue.setText(format.format(new BigDecimal(1).divide(value, decimals, RoundingMode.HALF_DOWN)));
                } catch (Exception e) {
                    Log.e("skhalmiccalc", e.toString(), e);
                }
            }

            Resources res = context.getResources();
            // Inactive takes precedence over favorite, and favorites use the orange text color in
            // all four fields.
            if (!vis) {
                holder.value.setTextColor(Color.GRAY);
                holder.name.setTextColor(Color.GRAY);
                holder.code.setTextColor(Color.GRAY);
            } else if (fav) { // favs
                holder.value.setTextColor(res.getColor(R.color.text_orange));
                holder.inverseValue.setTextColor(res.getColor(R.color.text_orange));
                holder.name.setTextColor(res.getColor(R.color.text_orange));
                holder.code.setTextColor(res.getColor(R.color.text_orange));
            } else {
                holder.code.setTextColor(textColorPrimary);
                holder.name.setTextColor(textColorSecondary);
                holder.value.setTextColor(textColorPrimary);
                holder.inverseValue.setTextColor(textColorSecondary);
            }

            // The flag drawable is named "c" plus the lowercase code, so USD looks up
            // drawable/cusd. getIdentifier returns 0 when no such drawable exists, getDrawable
            // then throws, and the no_flag image is used instead.
            int imageId = context.getResources().getIdentifier("sk.dorvaro.ccalc:drawable/" + flagname, null, null);
            try {
                Drawable image = context.getResources().getDrawable(imageId);
                holder.flag.setImageDrawable(image);
            } catch (Exception noFlag) {
                holder.flag.setImageDrawable(context.getResources().getDrawable(R.drawable.no_flag));
            }
        }

        return convertView;
    }

    class ViewHolder {
        TextView code;
        TextView name;
        TextView value;
        TextView inverseValue;
        ImageView flag;
    }

    private ItemsFilter filter;

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemsFilter(this);
        }
        return filter;
    }

    /**
     * Serializes the database loads in performFiltering so overlapping filter passes read the list
     * one at a time.
     */
    final Object lock = new Object();


    /**
     * Keeps a currency when the constraint is a case-insensitive substring of its name or its
     * code, so "us" keeps USD through its code. A null or empty constraint returns the full
     * reloaded list.
     */
    class ItemsFilter extends Filter {
        final ListCurrenciesAdapter adapter;

        ItemsFilter(ListCurrenciesAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults result = new FilterResults();

            // Each pass reloads the full list from the database, so an earlier filter never
            // narrows the next one. Filter runs this method on a worker thread, so the list is
            // loaded into a local one: adapter.currencies is replaced only in publishResults.
            ArrayList all;
            synchronized (adapter.lock) {
                all = DB.getCurrencies(adapter.context, false, true);
            }

            if (constraint != null && constraint.length() != 0) {
                String prefixString = constraint.toString().toLowerCase();
                ArrayList localValues = all;
                int count = localValues.size();

                ArrayList newValues = new ArrayList(count);

                for (int i = 0; i < count; i++) {
                    Currency value = (Currency) (localValues.get(i));
                    String valueText = value.getName().toLowerCase();
                    String valueCode = value.getCode().toLowerCase();

                    if (valueText.contains(prefixString)) {
                        newValues.add(value);
                    } else if (valueCode.contains(prefixString)) {
                        newValues.add(value);
                    }
                }

                result.values = newValues;
                result.count = newValues.size();
            } else {
                synchronized (adapter.lock) {
                    result.values = all;
                    result.count = all.size();
                }
            }

            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the UI thread, so this is the only point where getView sees a
            // new list. An empty result invalidates the list rather than just notifying a change.
            adapter.currencies = (ArrayList) results.values;
            if (results.count > 0) {
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetInvalidated();
            }
        }
    }
}
