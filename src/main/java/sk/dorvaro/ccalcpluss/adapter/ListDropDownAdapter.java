/*
 * Builds the rows of a currency spinner. The closed view shows a code and an icon in black text,
 * and each drop-down row shows the code in white, a name and an icon. Both the name and the icon
 * are looked up as resources named "c" plus the lowercased code, with the Currency's own name and
 * the cnan drawable as fallbacks. Rows are inflated from the two layout ids given to the
 * constructor and reuse recycled views through holders kept in each view's tag.
 */
package sk.dorvaro.ccalcpluss.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.ojects.Currency;

/**
 * Adapter showing currencies in a drop-down list.
 * 
 */
public class ListDropDownAdapter extends ArrayAdapter {
	private LayoutInflater inflater;
	/**
	 * These holder fields are static, so all instances share them. Each call overwrites them
	 * before use, so they carry values only within one call.
	 */
	private static ViewHolder viewHolder;
	private static ViewHolderPopup popupViewHolder;

	private Context context = null;
	List currencies;

	/**
	 * Layout ids kept so this adapter inflates its rows itself instead of using ArrayAdapter's
	 * default views.
	 */
	private int itemLayout;
	private int dropDownLayout;

	/**
	 * Constructor of list adapter.
	 * 
	 * @param context
	 * @param textViewResourceId layout of the closed item
	 * @param dropDownResourceId layout of a drop-down item
	 * @param builtInCurrencies
	 */
	public ListDropDownAdapter(Context context, int textViewResourceId,
			int dropDownResourceId, List builtInCurrencies) {
		super(context, textViewResourceId, dropDownResourceId,
				builtInCurrencies);
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.currencies = builtInCurrencies;
		itemLayout = textViewResourceId;
		dropDownLayout = dropDownResourceId;
	}

	/**
	 * Function, which creates list view.
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Inflates the row and caches its child views only when no recycled view is passed in.
		if (v == null) {
			v = inflater.inflate(dropDownLayout, null);
			popupViewHolder = new ViewHolderPopup();
			popupViewHolder.currencyView = (TextView) v
					.findViewById(R.id.list_currency);
			popupViewHolder.nameView = (TextView) v.findViewById(R.id.list_name);
			popupViewHolder.imageView = (ImageView) v.findViewById(R.id.list_image);
			v.setTag(popupViewHolder);
		} else {
			popupViewHolder = (ViewHolderPopup) v.getTag();
		}

			popupViewHolder.currencyView.setText(((Currency) currencies
					.get(position)).getCode());
			// The text color is set on every call because a recycled view may have shown any
			// currency; here it is white, in getView black.
			popupViewHolder.currencyView.setTextColor(Color.WHITE);
			final String imageName = "c"
					+ popupViewHolder.currencyView.getText().toString()
							.toLowerCase();
			// E.g. code "EUR" looks up a string resource named "ceur". If none exists,
			// getIdentifier gives 0, getString throws, and the Currency's stored name is shown
			// instead.
			int textresId = context.getResources().getIdentifier(
					"sk.dorvaro.ccalc:string/" + imageName, null, null);
			try {
				popupViewHolder.nameView.setText((String) context
						.getResources().getString(textresId));
			} catch (Exception e) {
				popupViewHolder.nameView.setText(((Currency) currencies
						.get(position)).getName());
			}

			// Uses the same resource name as the string lookup but as a drawable; a missing
			// drawable throws and cnan is shown.
			int resId = context.getResources().getIdentifier(
					"sk.dorvaro.ccalc:drawable/" + imageName, null, null);
			try {
				Drawable image = context.getResources().getDrawable(resId);
				popupViewHolder.imageView.setImageDrawable(image);
			} catch (Exception e) {
				Drawable image = context.getResources().getDrawable(
						R.drawable.cnan);
				popupViewHolder.imageView.setImageDrawable(image);
			}

		return v;
	}

	/**
	 * Function, which creates list view when dropdown closed.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// The closed view uses its own layout and holder type, separate from the drop-down rows.
		if (v == null) {
			v = inflater.inflate(itemLayout, null);
			viewHolder = new ViewHolder();
			viewHolder.currencyView = (TextView) v
					.findViewById(R.id.list_currency);
			viewHolder.valueView = (TextView) v
					.findViewById(R.id.list_value);
			viewHolder.imageView = (ImageView) v.findViewById(R.id.list_image);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		
		viewHolder.currencyView.setText(((Currency) currencies.get(position)).getCode());
		viewHolder.currencyView.setTextColor(Color.BLACK);
		final String imageName = "c"
				+ viewHolder.currencyView.getText().toString()
						.toLowerCase();

		// Falls back to cnan when no drawable named "c" plus the lowercased code exists.
		int resId = context.getResources().getIdentifier(
				"sk.dorvaro.ccalc:drawable/" + imageName, null, null);
		try {
			Drawable image = context.getResources().getDrawable(resId);
			viewHolder.imageView.setImageDrawable(image);
		} catch (Exception e) {
			Drawable image = context.getResources().getDrawable(R.drawable.cnan);
			viewHolder.imageView.setImageDrawable(image);
		}

		return v;
	}

	/**
	 * Layout holder. It helps to acquire each items without trying to inflate
	 * layout everytime.
	 * 
	 */
	static class ViewHolder {
		TextView valueView;
		TextView currencyView;
		ImageView imageView;
	}

	static class ViewHolderPopup {
		TextView currencyView;
		TextView nameView;
		ImageView imageView;
	}

}
