package sk.dorvaro.ccalc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sk.dorvaro.ccalc.objects.Currency;

/**
 * Static access to the currencies of table ProviderMetaData.TABLE_NAME in currency.db. Column
 * mapping: value = rate, ivalue = inverse rate, custom = favorite, modified =
 * timestamp.
 */
public class DB {

	/** saveCurrency's answer when an existing row was updated. */
	public static final int UPDATED = 200;

	private DB() {
	}

	/**
	 * The old provider opens the same file at the same version, so the table is created on every
	 * open, not only when the file is new.
	 */
	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			super(context.getApplicationContext(), ProviderMetaData.DATABASE_NAME, null,
					ProviderMetaData.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(ProviderMetaData.CREATE_TABLE);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			db.execSQL(ProviderMetaData.CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	/**
	 * Every stored currency in ProviderMetaData.DEFAULT_SORT_ORDER; the callers' flags select no
	 * subset.
	 */
	public static ArrayList<Currency> getCurrencies(Context context, boolean flag1, boolean flag2) {
		return query(context, null, null);
	}

	/** The currency stored under the code, or null. */
	public static Currency getCurrency(Context context, String code) {
		ArrayList<Currency> list = query(context, ProviderMetaData.CURR + "=?",
				new String[] { code.toUpperCase(Locale.ROOT) });
		return list.isEmpty() ? null : list.get(0);
	}

	/** Inserts the currency, or overwrites every field of the row with its code: then 200. */
	public static long saveCurrency(Context context, Currency currency) {
		SQLiteDatabase db = new Helper(context).getWritableDatabase();
		try {
			return save(db, currency, false);
		} finally {
			db.close();
		}
	}

	/**
	 * Writes rates: a stored code gets the new rate, inverse rate and timestamp and keeps its name
	 * and flags; a code not stored yet is inserted. Returns the number of currencies written.
	 */
	public static int updateCurrencies(Context context, List<Currency> currencies) {
		SQLiteDatabase db = new Helper(context).getWritableDatabase();
		try {
			db.beginTransaction();
			for (Currency c : currencies) {
				save(db, c, true);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			return currencies.size();
		} finally {
			db.close();
		}
	}

	/** Deletes the currency with the code; returns the number of rows deleted. */
	public static int deleteCurrency(Context context, String code) {
		SQLiteDatabase db = new Helper(context).getWritableDatabase();
		try {
			return db.delete(ProviderMetaData.TABLE_NAME, ProviderMetaData.CURR + "=?",
					new String[] { code.toUpperCase(Locale.ROOT) });
		} finally {
			db.close();
		}
	}

	private static long save(SQLiteDatabase db, Currency c, boolean ratesOnly) {
		ContentValues values = new ContentValues();
		values.put(ProviderMetaData.CURR, c.getCode());
		values.put(ProviderMetaData.NAME, c.getName() == null ? "" : c.getName());
		values.put(ProviderMetaData.VALUE, c.getRate() == null ? "" : c.getRate().toPlainString());
		values.put(ProviderMetaData.IVALUE, c.getInverseRate() == null ? "" : c.getInverseRate().toPlainString());
		values.put(ProviderMetaData.CUSTOM, c.isFavorite());
		values.put(ProviderMetaData.ACTIVE, c.isActive());
		values.put(ProviderMetaData.MODIFIED, c.getTimestamp() == 0 ? "" : String.valueOf(c.getTimestamp()));
		ProviderMetaData.normalizeValues(values);
		if (ratesOnly) {
			values.remove(ProviderMetaData.NAME);
			values.remove(ProviderMetaData.CUSTOM);
			values.remove(ProviderMetaData.ACTIVE);
		}
		String[] code = new String[] { values.getAsString(ProviderMetaData.CURR) };
		if (db.update(ProviderMetaData.TABLE_NAME, values, ProviderMetaData.CURR + "=?", code) > 0) {
			return UPDATED;
		}
		if (ratesOnly) {
			// a new row takes every field
			return save(db, c, false);
		}
		return db.insert(ProviderMetaData.TABLE_NAME, null, values);
	}

	private static ArrayList<Currency> query(Context context, String selection, String[] args) {
		ArrayList<Currency> list = new ArrayList<Currency>();
		SQLiteDatabase db = new Helper(context).getReadableDatabase();
		try {
			Cursor c = db.query(ProviderMetaData.TABLE_NAME, null, selection, args, null, null,
					ProviderMetaData.DEFAULT_SORT_ORDER);
			while (c.moveToNext()) {
				list.add(new Currency(c.getString(c.getColumnIndexOrThrow(ProviderMetaData.CURR)),
						c.getString(c.getColumnIndexOrThrow(ProviderMetaData.NAME)),
						decimal(c, ProviderMetaData.VALUE), decimal(c, ProviderMetaData.IVALUE),
						c.getInt(c.getColumnIndexOrThrow(ProviderMetaData.CUSTOM)) != 0,
						c.getInt(c.getColumnIndexOrThrow(ProviderMetaData.ACTIVE)) != 0,
						c.getLong(c.getColumnIndexOrThrow(ProviderMetaData.MODIFIED))));
			}
			c.close();
		} finally {
			db.close();
		}
		return list;
	}

	// A REAL is read as a double: getString would round it to 6 significant digits.
	public static BigDecimal decimal(Cursor c, String column) {
		int i = c.getColumnIndexOrThrow(column);
		String s = c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? String.valueOf(c.getDouble(i)) : c.getString(i);
		return s == null ? null : new BigDecimal(s);
	}
}
