/*
 * Binds the rows of a currency cursor into list_item views for a ListView, keeping each row's
 * child views in a ViewHolder stored as the view's tag so recycled rows skip the lookups. getView
 * positions the adapter's cursor and reads the curr, name, value, custom and active columns. It
 * finds a localized name and an icon through resources named c plus the lower-case code, falling
 * back to the name column and the cnan drawable. The value goes through formatVal and then
 * MainActivity.userFormatting, and the text colours follow the active and custom flags.
 */
package sk.dorvaro.ccalc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import sk.dorvaro.ccalc.MainActivity;
import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalc.helper.SingletonFunctionality;

public class CurrencyListAdapter extends SimpleCursorAdapter {

	/**
	 * Also used by DropDownAdapter, which leaves name unset.
	 */
	static class ViewHolder {
		TextView name;
		TextView currency;
		TextView value;
		ImageView icon;
	}
	
	
	private LayoutInflater mInflater;
	private Context context;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// When convertView is not null, we can reuse it directly, there is
		// no need to reinflate it. We only inflate a new View when the
		// convertView supplied by ListView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, null);
			// Creates a ViewHolder and store references to the children
			// views we want to bind data to.
			holder = new ViewHolder();
			holder.name = convertView.findViewById(R.id.list_name);
			holder.currency = convertView.findViewById(R.id.list_currency);
			holder.value = convertView.findViewById(R.id.list_value);
			holder.icon = convertView.findViewById(R.id.list_image);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews
			// and the ImageView.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Overriding getView skips CursorAdapter's own positioning and bindView, so the cursor is
		// moved to the row here.
		Cursor c = getCursor();
		c.moveToPosition(position);
		
	    boolean custom = false;
	    // Flags are stored as integers; only 1 counts as true, any other value as false.
	    int flag = c.getInt(c.getColumnIndex("custom"));
	    if (flag == 1) custom = true;
	    boolean active = false;
	    flag = c.getInt(c.getColumnIndex("active"));
	    if (flag == 1) active = true;
	    
	    holder.currency.setText(c.getString(c.getColumnIndex("curr")));
	    // Resource key shared by the name and icon lookups, e.g. curr USD gives cusd.
	    String currency = "c" + holder.currency.getText().toString().toLowerCase();
	    // getIdentifier gives 0 when no such string exists; getString(0) then throws, and the
	    // catch shows the name column instead.
	    int currname = context.getResources().getIdentifier("sk.dorvaro.ccalc:string/" + currency , null, null);
	    try {
    		holder.name.setText(context.getResources().getString(currname));
		} catch (Exception e) {
			holder.name.setText(c.getString(c.getColumnIndex("name")));
		}
	    String value = c.getString(c.getColumnIndex("value"));
	    value = formatVal(value);
		holder.value.setText(MainActivity.userFormatting(context, value));
	    // Inactive rows are all grey whatever custom says; active custom rows get a red value and
	    // name with a white code; other rows get a white value and code with a green name.
	    if (active == false) {
			holder.value.setTextColor(context.getResources().getColor(R.color.grey));
			holder.name.setTextColor(context.getResources().getColor(R.color.grey));
			holder.currency.setTextColor(context.getResources().getColor(R.color.grey));
	    } else if (custom) {
	    	holder.value.setTextColor(context.getResources().getColor(R.color.red));
			holder.name.setTextColor(context.getResources().getColor(R.color.red));
			holder.currency.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.value.setTextColor(Color.WHITE);
			holder.name.setTextColor(context.getResources().getColor(R.color.green));
			holder.currency.setTextColor(Color.WHITE);
		}
		// Same fallback as for the name: a missing drawable gives 0, getDrawable throws, and cnan
		// is shown.
		int image = context.getResources().getIdentifier("sk.dorvaro.ccalc:drawable/" + currency , null, null);
		try {
			holder.icon.setImageDrawable(context.getResources().getDrawable(image));
		} catch (Exception e) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.cnan));
		}  
		
		return convertView;
	}

	/**
	 * Parses the stored text as a double and formats it through
	 * SingletonFunctionality.convertCurrency with both factors 1.0, fetching the singleton with
	 * this adapter's context on each call.
	 */
	private String formatVal(String currValue) {
		SingletonFunctionality singleton = SingletonFunctionality.getInstance(context);
		double d = Double.parseDouble(currValue);
		return singleton.convertCurrency(d, 1.0, 1.0);
	}
	
	/**
	 * Keeps the context for the resource lookups in getView and makes the inflater used for new
	 * rows.
	 */
	public CurrencyListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
        mInflater = LayoutInflater.from(context);
	}

}
