/*
 * Shows currencies as list rows, each with a code, a name, an icon and a rate scaled by a base
 * currency's rate, and lets the user search them. The constructor reads the base code and rate
 * once from ListCurrenciesActivity. getView multiplies each currency's value by that rate and
 * colors the row by its active and custom flags. The search filter reloads all currencies from DB
 * on a worker thread and swaps the adapter's own list on the UI thread. For that reason getCount,
 * getItem and getPosition are overridden to read that list rather than the one ArrayAdapter was
 * built with.
 */
package sk.dorvaro.ccalcpluss.adapter;

import android.content.Context;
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
import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.ListCurrenciesActivity;
import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.helper.SingletonFunctionality;
import sk.dorvaro.ccalcpluss.ojects.Currency;

/**
 * This is custom list for List currencies activity. This list contains all
 * currencies, which are available different than default.
 * 
 */
public class ListCurrenciesAdapter extends ArrayAdapter implements Filterable {
	/**
	 * Used for inflation, resource lookups, the DB read in the filter and the error toast.
	 */
	private Context context = null;
	private LayoutInflater m_inflater;
	/**
	 * List the rows are read from; it starts as the constructor's list and is replaced whole by
	 * each published filter result.
	 */
	List currencies;

	/**
	 * Multiplier applied to every currency's value in getView; it is set to 1 when the base info
	 * can't be parsed.
	 */
	private BigDecimal baseRate;
	/**
	 * The row whose code equals this shows exactly 1 instead of a scaled value.
	 */
	private String baseCurrencyCode = "EUR";

	/**
	 * Constructor of list adapter. The base currency and its rate are read
	 * from the list currencies activity.
	 */
	public ListCurrenciesAdapter(Context context, int viewResourceId,
			List builtInCurrencies, int flag) {
		super(context, viewResourceId, builtInCurrencies);
		this.context = context;
		this.m_inflater = LayoutInflater.from(this.context);
		this.currencies = builtInCurrencies;
		// The base info is expected as "code;rate", e.g. "USD;1.2" gives code USD and rate 1.2. If
		// the rate part is missing or not a number, the code may already be taken from the first
		// part while the rate falls back to 1 and a toast is shown.
		try {
			String[] baseInfo = ListCurrenciesActivity.getBaseCurrencyCode(this.context, false)
					.split(";");
			this.baseCurrencyCode = baseInfo[0];
			this.baseRate = new BigDecimal(baseInfo[1]);
		} catch (Exception e) {
			baseRate = new BigDecimal(1.0);
			Log.e("sk.dorvaro.ccalc", "couldn't parse irate of base currency!", e);
			Toast.makeText(this.context, "couldn't parse irate of base currency!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public Object getItem(int position) {
		// Reads from the current, possibly filtered list, so positions match what getView shows.
		return getCurrency(position);
	}

	@Override
	public int getPosition(Object item) {
		// Relies on Currency equality through indexOf and gives -1 when the item isn't in the
		// current list.
		return indexOfCurrency((Currency) item);
	}

	/**
	 * Number of elements in list
	 */
	public int getCount() {
		return currencies.size();
	}

	/**
	 * Custom method, which returns one currency.
	 */
	public Currency getCurrency(int position) {
		return (Currency) currencies.get(position);
	}

	public int indexOfCurrency(Currency c) {
		return currencies.indexOf(c);
	}

	public long getItemId(int position) {
		// The id is just the position, so the same currency gets a different id after a search
		// changes the list.
		return position;
	}

	/**
	 * Function, which creates list view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder m_viewHolder;

		// A new row is inflated only when none is recycled; its child views are looked up once and
		// cached in the tag, and recycled rows reuse that holder.
		if (v == null) {
			v = m_inflater.inflate(R.layout.list_item, null);
			m_viewHolder = new ViewHolder();
			m_viewHolder.nameView = v.findViewById(R.id.list_name);
			m_viewHolder.currencyView = v
					.findViewById(R.id.list_currency);
			m_viewHolder.valueView = v.findViewById(R.id.list_value);
			m_viewHolder.imageView = v.findViewById(R.id.list_image);
			v.setTag(m_viewHolder);
		} else {
			m_viewHolder = (ViewHolder) v.getTag();
		}

		// A position past the current list returns the row unchanged, keeping whatever a recycled
		// row last showed.
		if (position < currencies.size()) {
			final boolean custom = ((Currency) currencies.get(position)).isCustom();
			final boolean active = ((Currency) currencies.get(position)).isActive();
			m_viewHolder.currencyView.setText(((Currency) currencies.get(position)).getCode());
			m_viewHolder.nameView.setText(((Currency) currencies.get(position)).getName());
			// The icon name is "c" plus the lowercased code, e.g. "USD" gives "cusd".
			final String imageName = "c" + m_viewHolder.currencyView.getText().toString().toLowerCase();

			// E.g. a value of 0.5 with base rate 1.2 shows 0.6, while the base currency's own row
			// always shows 1.0.
			final BigDecimal iratio = baseCurrencyCode.equals(((Currency) currencies.get(position))
					.getCode()) ? BigDecimal.valueOf(1.0) :((Currency) currencies
					.get(position)).getValue().multiply(baseRate);
			// The BigDecimal goes through its string and a double before SingletonFunctionality
			// formats it, and MainActivity.userFormatting then formats that text for display.
			String value = convertValue(iratio.toString());
			m_viewHolder.valueView.setText(sk.dorvaro.ccalc.MainActivity.userFormatting(context, value));

			// Inactive rows are grey whatever their custom flag; active custom rows get a red name
			// and other active rows a white one. Each branch sets all three colors because
			// recycled rows would otherwise keep the previous currency's colors.
			if (!active) {
				m_viewHolder.valueView.setTextColor(context.getResources().getColor(R.color.grey));
				m_viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.grey));
				m_viewHolder.currencyView.setTextColor(context.getResources().getColor(R.color.grey));
			} else if (custom) {
				m_viewHolder.valueView.setTextColor(context.getResources().getColor(R.color.orange_light));
				m_viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.red));
				m_viewHolder.currencyView.setTextColor(context.getResources().getColor(R.color.orange_light));
			} else {
				m_viewHolder.valueView.setTextColor(context.getResources().getColor(R.color.orange_light));
				m_viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.white));
				m_viewHolder.currencyView.setTextColor(context.getResources().getColor(R.color.orange_light));
			}

			// getIdentifier returns 0 when no drawable has that name; getDrawable then throws and
			// the row shows the cnan icon instead.
			int resId = context.getResources().getIdentifier("sk.dorvaro.ccalc:drawable/" + imageName, null, null);
			try {
				Drawable image = context.getResources().getDrawable(resId);
				m_viewHolder.imageView.setImageDrawable(image);
			} catch (Exception e) {
				Drawable image = context.getResources().getDrawable(R.drawable.cnan);
				m_viewHolder.imageView.setImageDrawable(image);
			}
		}
		return v;
	}

	private String convertValue(String value) {
		// Parses the value as a double and formats it with both multipliers at 1.0.
		return SingletonFunctionality.getInstance(context).multiplyToPlainString(Double.parseDouble(value), 1.0, 1.0);
	}

	/**
	 * Returns the currency filter, creating it on first use.
	 */
	@Override
	public Filter getFilter() {
		// Created lazily; the same filter instance is returned on every later call.
		if (itemsFilter == null) {
			itemsFilter = new ItemsFilter();
		}
		return itemsFilter;
	}

	/**
	 * Filter used for implementing search of Currencies.
	 */
	private class ItemsFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on the Filter's worker thread, not the UI thread.
			FilterResults results = new FilterResults();

			// The list is reloaded from the database on each pass, so every search runs against
			// all currencies and not against the previous result. The shown list is replaced only
			// when the result is published on the UI thread.
			final List all;
			synchronized (lock) {
				all = DB.getCurrencies(context, false, true);
			}

			// An empty or null query yields every currency.
			if (constraint == null || constraint.length() == 0) {
				synchronized (lock) {
					results.values = all;
					results.count = all.size();
				}
			} else {
				// Matching is a case-insensitive substring search on the name, then on the code;
				// e.g. "dol" matches a name containing "Dollar", and "usd" matches code USD. The
				// else branch keeps a currency from being added twice when both match.
				final String prefixString = constraint.toString().toLowerCase();
				final List items = all;
				final int count = items.size();
				final ArrayList list = new ArrayList(count);

				for (int i = 0; i < count; i++) {
					Currency o = (Currency) items.get(i);
					final String valueText = o.getName().toLowerCase();
					final String valueCode = o.getCode().toLowerCase();

					// First match against currency name.
					if (valueText.contains(prefixString)) {
						list.add(o);
					} else {
						// Also there is still chance it could in currency code.
						if (valueCode.contains(prefixString)) {
							list.add(o);
						}
					}

				}

				results.values = list;
				results.count = list.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread and replaces the list getView reads. An empty result
			// invalidates the list view instead of only notifying a change.
			currencies = (List) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Filter of Currencies.
	 */
	private ItemsFilter itemsFilter;

	/**
	 * Guards the DB read and the copying of the full list into the result inside performFiltering;
	 * nothing else in this class synchronizes on it.
	 */
	private final Object lock = new Object();

	/**
	 * Layout holder. It helps to acquire each items without trying to inflate
	 * layout everytime.
	 * 
	 */
	static class ViewHolder {
		TextView valueView;
		TextView nameView;
		TextView currencyView;
		ImageView imageView;
	}
}
