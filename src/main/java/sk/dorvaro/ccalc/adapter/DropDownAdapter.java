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

import sk.dorvaro.ccalc.R;

public class DropDownAdapter extends SimpleCursorAdapter {

	private Context context;
	private static CurrencyListAdapter.ViewHolder holder;
	private LayoutInflater mInflater;
	
	public DropDownAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;

        mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Used for rows the superclass builds itself, such as its drop-down views. getView below never
	 * calls it.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// super binds the from/to columns first, so list_currency already holds the code read on
		// the next line.
		super.bindView(view, context, cursor);
		int image = context.getResources().getIdentifier("sk.dorvaro.ccalc:drawable/" + 
				"c" + ((TextView)view.findViewById(R.id.list_currency)).getText().toString().toLowerCase(), null, null);
		// getIdentifier returns 0 when no drawable matches "c" plus the lowercase code, so cnan is
		// shown instead.
		if (image == 0) {
			((ImageView)view.findViewById(R.id.list_image)).setImageResource(R.drawable.cnan);
		} else {
			((ImageView)view.findViewById(R.id.list_image)).setImageResource(image);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// When convertView is not null, we can reuse it directly, there is
		// no need to reinflate it. We only inflate a new View when the
		// convertView supplied by ListView is null.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.drop_down_item, null);
			// Creates a ViewHolder and store references to the children
			// views we want to bind data to.
			holder = new CurrencyListAdapter.ViewHolder();
			// Only currency, value and icon are looked up here, so holder.name stays null for
			// these rows.
			holder.currency = convertView.findViewById(R.id.list_currency);
			holder.value = convertView.findViewById(R.id.list_value);
			holder.icon = convertView.findViewById(R.id.list_image);
			convertView.setTag(holder);
		} else {
			// Get the ViewHolder back to get fast access to the TextViews
			// and the ImageView.
			holder = (CurrencyListAdapter.ViewHolder) convertView.getTag();
		}
		
		Cursor c = getCursor();
		c.moveToPosition(position);
		
	    
	    holder.currency.setText(c.getString(c.getColumnIndex("curr")));
	    // Set on every call so recycled views always show the same color.
	    holder.currency.setTextColor(Color.BLACK);
	    
	    String currency = "c" + holder.currency.getText().toString().toLowerCase();
	    
		int image = context.getResources().getIdentifier("sk.dorvaro.ccalc:drawable/" + currency , null, null);
		try {
			holder.icon.setImageDrawable(context.getResources().getDrawable(image));
		} catch (Exception e) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.cnan));
		}  
		
		return convertView;
	}


}
