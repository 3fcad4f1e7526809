package sk.dorvaro.ccalcpluss.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import sk.dorvaro.ccalcpluss.ojects.Currency;
import sk.dorvaro.ccalcpluss.provider.ProviderMetaData;

/**
 * The currency rows, read and written through the content provider (ProviderMetaData.CONTENT_URI).
 */
public final class DB {
	/** What saveCurrency answers when it inserted a new row. */
	public static final int INSERTED = 200;

	private static final String BY_CODE = ProviderMetaData.COLUMN_CURR + " = ?";

	private DB() {
	}

	/** The row with this code, or null. */
	public static Currency getCurrency(Context context, String code) {
		Cursor c = context.getContentResolver().query(ProviderMetaData.CONTENT_URI, null, BY_CODE, new String[]{code}, null);
		try {
			return c.moveToFirst() ? read(c) : null;
		} finally {
			c.close();
		}
	}

	/** Inserts the currency, or updates the row with its code: INSERTED, else the rows updated. */
	public static int saveCurrency(Context context, Currency currency) {
		ContentValues values = new ContentValues();
		values.put(ProviderMetaData.COLUMN_CURR, currency.getCode());
		values.put(ProviderMetaData.COLUMN_NAME, currency.getName());
		values.put(ProviderMetaData.COLUMN_VALUE, currency.getValue().toPlainString());
		values.put(ProviderMetaData.COLUMN_IVALUE, currency.getIvalue().toPlainString());
		values.put(ProviderMetaData.COLUMN_CUSTOM, currency.isCustom());
		values.put(ProviderMetaData.COLUMN_ACTIVE, currency.isActive());
		values.put(ProviderMetaData.COLUMN_MODIFIED, currency.getModified());
		int updated = context.getContentResolver().update(ProviderMetaData.CONTENT_URI, values, BY_CODE,
				new String[]{currency.getCode().toUpperCase()});
		if (updated > 0) {
			return updated;
		}
		context.getContentResolver().insert(ProviderMetaData.CONTENT_URI, values);
		return INSERTED;
	}

	public static int insertCurrency(Context context, Currency currency) {
		return saveCurrency(context, currency);
	}

	/** Deletes the row with this code; answers the rows deleted. */
	public static int deleteCurrency(Context context, String code) {
		return context.getContentResolver().delete(ProviderMetaData.CONTENT_URI, BY_CODE, new String[]{code});
	}

	/**
	 * All rows (only the active ones if activeOnly), active first then by code when activeFirst,
	 * else by code.
	 */
	public static List<Currency> loadCurrencies(Context context, boolean activeOnly, boolean activeFirst) {
		List<Currency> currencies = new ArrayList<Currency>();
		Cursor c = context.getContentResolver().query(ProviderMetaData.CONTENT_URI, null,
				activeOnly ? ProviderMetaData.COLUMN_ACTIVE + " = 1" : null, null,
				activeFirst ? ProviderMetaData.DEFAULT_SORT_ORDER : ProviderMetaData.SORT_CURR);
		try {
			while (c.moveToNext()) {
				currencies.add(read(c));
			}
		} finally {
			c.close();
		}
		return currencies;
	}

	public static List<Currency> getCurrencies(Context context, boolean activeOnly, boolean activeFirst) {
		return loadCurrencies(context, activeOnly, activeFirst);
	}

	private static Currency read(Cursor c) {
		return new Currency(c.getString(c.getColumnIndexOrThrow(ProviderMetaData.COLUMN_CURR)),
				c.getString(c.getColumnIndexOrThrow(ProviderMetaData.COLUMN_NAME)),
				sk.dorvaro.ccalc.db.DB.decimal(c, ProviderMetaData.COLUMN_VALUE),
				sk.dorvaro.ccalc.db.DB.decimal(c, ProviderMetaData.COLUMN_IVALUE),
				c.getInt(c.getColumnIndexOrThrow(ProviderMetaData.COLUMN_CUSTOM)) == 1,
				c.getInt(c.getColumnIndexOrThrow(ProviderMetaData.COLUMN_ACTIVE)) == 1,
				c.getLong(c.getColumnIndexOrThrow(ProviderMetaData.COLUMN_MODIFIED)));
	}
}
