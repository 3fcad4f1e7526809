/*
 * Defines the schema and content URIs for the provider's single currency table, and normalizes the
 * row values written to it. The constants name the table and its columns, and they build the
 * default sort order, the create statement and the projection map. normalizeValues takes a
 * ContentValues row, uppercases its code, checks and cross-fills the two rates, and fills any
 * blank name, flags and timestamp.
 */
package sk.dorvaro.ccalc.db;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ProviderMetaData implements BaseColumns {
	public static final String AUTHORITY = "sk.dorvaro.ccalc.provider.Provider";
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "currency.db";

	public static final String TABLE_NAME = "currencies2";
	public static final String CURRENCY_ID_PATH = "currencies/#";

	public static final String CURR = "curr";
	public static final String NAME = "name";
	public static final String VALUE = "value";
	public static final String IVALUE = "ivalue";
	public static final String CUSTOM = "custom";
	public static final String ACTIVE = "active";
	public static final String MODIFIED = "modified";

	public static final String CONTENT_TYPE_DIR = "vnd.android.cursor.dir/vnd.sk.dorvaro.currency";
	public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.sk.dorvaro.currency";

	private ProviderMetaData() {
	}

	public static final String DEFAULT_SORT_COLUMN = CURR;
	/**
	 * Active rows come first (1 before 0 when sorting descending), and rows with the same flag
	 * sort by currency code.
	 */
	public static final String DEFAULT_SORT_ORDER = ACTIVE + " DESC, " + CURR
			+ " ASC";

	/**
	 * The curr column is UNIQUE, so each currency code has at most one row, and IF NOT EXISTS lets
	 * the statement run again without error.
	 */
	public static final String CREATE_TABLE = "" + "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY," + CURR
			+ " TEXT UNIQUE," + NAME + " TEXT," + VALUE + " NUMERIC,"
			+ IVALUE + " NUMERIC," + CUSTOM + " INTEGER," + ACTIVE
			+ " INTEGER," + MODIFIED + " INTEGER);";

	/**
	 * Base URI of the whole table; CURRENCY_ID_PATH appends a numeric id segment, matched by the #
	 * wildcard.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/currencies");

	/**
	 * Each column name maps to itself, so a projection keeps the stored column names unchanged.
	 */
	public static HashMap PROJECTION_MAP;
	static {
		PROJECTION_MAP = new HashMap();
		PROJECTION_MAP.put(_ID, _ID);
		PROJECTION_MAP.put(CURR, CURR);
		PROJECTION_MAP.put(NAME, NAME);
		PROJECTION_MAP.put(VALUE, VALUE);
		PROJECTION_MAP.put(IVALUE, IVALUE);
		PROJECTION_MAP.put(CUSTOM, CUSTOM);
		PROJECTION_MAP.put(ACTIVE, ACTIVE);
		PROJECTION_MAP.put(MODIFIED, MODIFIED);
	}

	/**
	 * Only an empty string counts as unset, because every check compares against "". The map
	 * passed in is changed in place and returned.
	 */
	protected static ContentValues normalizeValues(ContentValues values) {
		if ("".equals(values.get(CURR)))
			throw new IllegalArgumentException("You must specify the currency code!");

		// Locale.ROOT makes "usd" become "USD" whatever the device locale is.
		String curr = values.getAsString(CURR);
		values.remove(CURR);
		values.put(CURR, curr.toUpperCase(Locale.ROOT));

		// When both rates are blank, the currency is taken to be worth exactly 1 in both
		// directions.
		if ("".equals(values.get(VALUE)) && "".equals(values.get(IVALUE))) {
			values.put(VALUE, new Double(1));
			values.put(IVALUE, new Double(1));
		}

		// A comma decimal separator is accepted here: "0,5" passes as 0.5, and "abc" throws.
		if (!("".equals(values.get(VALUE)))) {
			try {
				new Double(values.get(VALUE).toString().replace(',', '.'));
			} catch (Exception e) {
				throw new IllegalArgumentException("Value must be number!");
			}
		}

		if (!("".equals(values.get(IVALUE)))) {
			try {
				new Double(values.get(IVALUE).toString().replace(',', '.'));
			} catch (Exception e) {
				throw new IllegalArgumentException("Inverted value must be number!");
			}
		}

		if ("".equals(values.get(NAME)))
			values.put(NAME, "Custom currency");

		// The missing rate is derived from the other one. For example, VALUE "0,5" with a blank
		// IVALUE stores IVALUE 1/0.5 = 2.0.
		if (!("".equals(values.get(VALUE))) && ("".equals(values.get(IVALUE)))) {
			Double number = new Double(values.get(VALUE).toString().replace(',', '.'));
			values.put(IVALUE, new Double(1 / number.doubleValue()));
		}

		if (!("".equals(values.get(IVALUE))) && ("".equals(values.get(VALUE)))) {
			Double number = new Double(values.get(IVALUE).toString().replace(',', '.'));
			values.put(VALUE, new Double(1 / number.doubleValue()));
		}

		// Comma-separated text is stored as a Double, so "0,5" becomes 0.5. Text without a comma
		// is left as it is.
		if (!("".equals(values.get(VALUE)))) {
			if (values.get(VALUE).toString().contains(",")) {
				Double number = new Double(values.get(VALUE).toString().replace(',', '.'));
				values.put(VALUE, number);
			}
		}

		if (!("".equals(values.get(IVALUE)))) {
			if (values.get(IVALUE).toString().contains(",")) {
				Double number = new Double(values.get(IVALUE).toString().replace(',', '.'));
				values.put(IVALUE, number);
			}
		}

		if ("".equals(values.get(CUSTOM)))
			values.put(CUSTOM, Boolean.TRUE);

		if ("".equals(values.get(ACTIVE)))
			values.put(ACTIVE, Boolean.TRUE);

		// MODIFIED holds the current time in milliseconds since the epoch.
		if ("".equals(values.get(MODIFIED)))
			values.put(MODIFIED, new Long((new Date()).getTime()));

		return values;
	}
}
