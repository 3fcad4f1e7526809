/*
 * Gathers the names that the provider and its clients share: authority, database file and version,
 * table and columns, MIME types, content URI, default sort, query projection map and CREATE TABLE
 * statement. sanitizeValues normalizes ContentValues before Provider inserts or updates them. The
 * private constructor prevents instances, and every member is static.
 */
package sk.dorvaro.ccalcpluss.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ProviderMetaData implements BaseColumns {
    public static final String AUTHORITY = "sk.dorvaro.ccalc.provider.Provider";

    public static final String DATABASE_NAME = "currency.db";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "currencies2";
    /**
     * The # wildcard matches one numeric segment, so this is the single-row pattern; CONTENT_URI
     * ends in the matching collection path.
     */
    public static final String CURRENCIES_PATH = "currencies/#";

    public static final String COLUMN_CURR = "curr";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_IVALUE = "ivalue";
    public static final String COLUMN_CUSTOM = "custom";
    public static final String COLUMN_ACTIVE = "active";
    public static final String COLUMN_MODIFIED = "modified";

    public static final String MIME_TYPE_DIR = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.sk.dorvaro.currency";
    public static final String MIME_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.sk.dorvaro.currency";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/currencies");

    public static final String SORT_CURR = "curr";
    /**
     * active DESC places higher active values, such as 1 for true, ahead of 0; rows with equal
     * values sort by code.
     */
    public static final String DEFAULT_SORT_ORDER = COLUMN_ACTIVE + " DESC, "
        + COLUMN_CURR + " ASC";

    /**
     * Maps each allowed column to itself; the query builder refuses requested columns that are not
     * keys here.
     */
    public static HashMap PROJECTION_MAP;

    static {
        PROJECTION_MAP = new HashMap();

        PROJECTION_MAP.put(_ID, _ID);
        PROJECTION_MAP.put(COLUMN_CURR, COLUMN_CURR);
        PROJECTION_MAP.put(COLUMN_NAME, COLUMN_NAME);
        PROJECTION_MAP.put(COLUMN_VALUE, COLUMN_VALUE);
        PROJECTION_MAP.put(COLUMN_IVALUE, COLUMN_IVALUE);
        PROJECTION_MAP.put(COLUMN_CUSTOM, COLUMN_CUSTOM);
        PROJECTION_MAP.put(COLUMN_ACTIVE, COLUMN_ACTIVE);
        PROJECTION_MAP.put(COLUMN_MODIFIED, COLUMN_MODIFIED);
    }

    private ProviderMetaData() {}

    /**
     * Edits the given ContentValues in place and returns that same object. Every emptiness test
     * compares with "", so defaults apply only to keys present with an empty string, never to
     * absent keys.
     */
    protected static ContentValues sanitizeValues(ContentValues values) {
        if ("".equals(values.get(COLUMN_CURR)))
            throw new IllegalArgumentException("You must specify the currency code!");

        // Locale.ROOT gives the same result on any device locale. "eur" becomes "EUR" and so
        // collides with an existing "EUR" in the UNIQUE column.
        String curr = values.getAsString(COLUMN_CURR);
        values.remove(COLUMN_CURR);
        values.put(COLUMN_CURR, curr.toUpperCase(Locale.ROOT));

        // With both rates empty, each defaults to 1.
        if ("".equals(values.get(COLUMN_VALUE)) && "".equals(values.get(COLUMN_IVALUE))) {
            values.put(COLUMN_VALUE, new Double(1));
            values.put(COLUMN_IVALUE, new Double(1));
        }

        // Checks only that the text parses once commas become dots. An absent key is also rejected
        // here as not a number, because calling toString on null fails inside the try.
        if (!"".equals(values.get(COLUMN_VALUE))) {
            try {
                new Double(values.get(COLUMN_VALUE).toString().replace(',', '.'));
            } catch (Exception e) {
                throw new IllegalArgumentException("Value must be number!");
            }
        }

        if (!"".equals(values.get(COLUMN_IVALUE))) {
            try {
                new Double(values.get(COLUMN_IVALUE).toString().replace(',', '.'));
            } catch (Exception e) {
                throw new IllegalArgumentException("Inverted value must be number!");
            }
        }

        if ("".equals(values.get(COLUMN_NAME)))
            values.put(COLUMN_NAME, "Custom currency");

        // Only value given: ivalue becomes its reciprocal, so "4" gives 0.25 and "0,5" gives 2.0.
        // The division is done in double, so a value of 0 yields Infinity rather than an
        // exception.
        if (!"".equals(values.get(COLUMN_VALUE)) && "".equals(values.get(COLUMN_IVALUE)))
            values.put(COLUMN_IVALUE, new Double(1 / new Double(values.get(COLUMN_VALUE).toString().replace(',', '.'))));

        // Runs after the step above has filled an empty ivalue, so it fires only when value was
        // empty and ivalue was given, and mirrors that step.
        if (!"".equals(values.get(COLUMN_IVALUE)) && "".equals(values.get(COLUMN_VALUE)))
            values.put(COLUMN_VALUE, new Double(1 / new Double(values.get(COLUMN_IVALUE).toString().replace(',', '.'))));

        // A rate still held as comma text is replaced by its Double, so the stored rate is
        // numeric.
        if (!"".equals(values.get(COLUMN_VALUE)) && values.get(COLUMN_VALUE).toString().contains(","))
            values.put(COLUMN_VALUE, new Double(values.get(COLUMN_VALUE).toString().replace(',', '.')));

        if (!"".equals(values.get(COLUMN_IVALUE)) && values.get(COLUMN_IVALUE).toString().contains(","))
            values.put(COLUMN_IVALUE, new Double(values.get(COLUMN_IVALUE).toString().replace(',', '.')));

        // Flags default to true and modified to the current time in milliseconds, again only for
        // keys present and empty.
        if ("".equals(values.get(COLUMN_CUSTOM)))
            values.put(COLUMN_CUSTOM, true);

        if ("".equals(values.get(COLUMN_ACTIVE)))
            values.put(COLUMN_ACTIVE, true);

        if ("".equals(values.get(COLUMN_MODIFIED))) {
            Date date = new Date();
            values.put(COLUMN_MODIFIED, date.getTime());
        }

        return values;
    }

    /**
     * curr is UNIQUE, which makes a repeated code fail in Provider.insert; the NUMERIC columns
     * store parsable rates as numbers.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
        + TABLE_NAME + " ("
        + _ID + " INTEGER PRIMARY KEY,"
        + COLUMN_CURR + " TEXT UNIQUE,"
        + COLUMN_NAME + " TEXT,"
        + COLUMN_VALUE + " NUMERIC,"
        + COLUMN_IVALUE + " NUMERIC,"
        + COLUMN_CUSTOM + " INTEGER,"
        + COLUMN_ACTIVE + " INTEGER,"
        + COLUMN_MODIFIED + " INTEGER"
        + ");";
}
