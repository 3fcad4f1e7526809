/*
 * Backs a currency spinner. The collapsed view shows a currency's code and flag, and each
 * drop-down row also shows a localized name. Both views look up resources named "c" plus the
 * lowercase code. When a resource is missing, they fall back to the Currency's own name and to the
 * no_flag image. Theme colors and the drop-down row background are read once in the constructor.
 */
package sk.dorvaro.ccalc.adpters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalc.helper.Theme;
import sk.dorvaro.ccalc.objects.Currency;

public class ListDropDownAdapter extends ArrayAdapter {

    private LayoutInflater inflater;
    List items;
    private int viewResource;
    private int dropDownResource;

    final static class ViewHolder {
        TextView description;
        TextView code;
        ImageView flag;
    }

    final static class ViewHolderPopup {
        TextView code;
        TextView localizedName;
        ImageView flag;
    }

    /**
     * Both holders are static and shared by every instance, but each is reassigned at the start of
     * every getView or getDropDownView call and used only within that call.
     */
    private static ViewHolder viewHolder;
    private static ViewHolderPopup popupViewHolder;
    private Context context;
    private int textColor;
    private int background;
    private int secondaryTextColor;
    private int accentColor;

    public ListDropDownAdapter(Context context, int viewResourceId, int dropDownResourceId, List objects) {
        super(context, viewResourceId, dropDownResourceId, objects);

        this.context = context;
        inflater = LayoutInflater.from(context);
        items = objects;

        viewResource = viewResourceId;
        dropDownResource = dropDownResourceId;

        Theme theme = Theme.fromPrefs(context);
        // The theme colors map crosswise. titleColor colors the collapsed code, textColor colors
        // the drop-down code, and hintColor colors the localized name.
        textColor = context.getResources().getColor(theme.titleColor);
        secondaryTextColor = context.getResources().getColor(theme.textColor);
        accentColor = context.getResources().getColor(theme.hintColor);
        background = theme.buttonIconId;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(dropDownResource, null);
            popupViewHolder = new ViewHolderPopup();
            popupViewHolder.code = convertView.findViewById(R.id.code);
            popupViewHolder.localizedName = convertView.findViewById(R.id.title);
            popupViewHolder.flag = convertView.findViewById(R.id.flag);

            // Set only when the row is inflated, because every drop-down row gets the same
            // background.
            convertView.findViewById(R.id.linear).setBackgroundResource(background);
            convertView.setTag(popupViewHolder);
        } else {
            popupViewHolder = (ViewHolderPopup) convertView.getTag();
        }

        popupViewHolder.code.setText(((Currency) items.get(position)).getCode());
        popupViewHolder.code.setTextColor(secondaryTextColor);
        popupViewHolder.localizedName.setTextColor(accentColor);
        String flagname = "c" + popupViewHolder.code.getText().toString().toLowerCase(Locale.ROOT);
        // The localized name comes from a string resource with the flag's name, such as
        // string/cusd for USD. getIdentifier returns 0 when that resource is absent, getString
        // then throws, and Currency.getName is shown instead.
        int drawableId = context.getResources().getIdentifier("sk.dorvaro.ccalc:string/" + flagname, null, null);
        try {
            popupViewHolder.localizedName.setText(context.getResources().getString(drawableId));
        } catch (Exception e) {
            popupViewHolder.localizedName.setText(((Currency) items.get(position)).getName());
        }

        // The same id variable is reused for the flag drawable lookup, with no_flag as the
        // fallback.
        drawableId = context.getResources().getIdentifier("sk.dorvaro.ccalc:drawable/" + flagname, null, null);
        try {
            Drawable d = context.getResources().getDrawable(drawableId);
            popupViewHolder.flag.setImageDrawable(d);
        } catch (Exception e) {
            popupViewHolder.flag.setImageDrawable(context.getResources().getDrawable(R.drawable.no_flag));
        }

        return convertView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(viewResource, null);
            viewHolder = new ViewHolder();
            viewHolder.code = convertView.findViewById(R.id.code);
            viewHolder.flag = convertView.findViewById(R.id.flag);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The collapsed view shows only the code and the flag, with the code in the theme's title
        // color.
        viewHolder.code.setText(((Currency) items.get(position)).getCode());
        viewHolder.code.setTextColor(textColor);
        String flagname = "c" + viewHolder.code.getText().toString().toLowerCase(Locale.ROOT);

        int drawableId = context.getResources().getIdentifier("sk.dorvaro.ccalc:drawable/" + flagname, null, null);
        try {
            Drawable d = context.getResources().getDrawable(drawableId);
            viewHolder.flag.setImageDrawable(d);
        } catch (Exception e) {
            viewHolder.flag.setImageDrawable(context.getResources().getDrawable(R.drawable.no_flag));
        }

        return convertView;
    }
}
