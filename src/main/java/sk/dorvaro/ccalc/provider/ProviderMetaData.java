/*
 * Defines the names, schema, content URI, MIME types and column projection for a single currencies
 * table served through a content provider, and normalizes incoming ContentValues before they are
 * stored. The column-name constants feed the CREATE TABLE string, the default sort order and the
 * projection map, which a static initializer fills with each column mapped to itself. checkValues
 * treats an empty string as an unset field, fills in defaults, validates the numbers, and rewrites
 * the rate pair so both rates are present and use a dot as decimal separator.
 */
package sk.dorvaro.ccalc.provider;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;
import java.util.HashMap;

/**
 * Contract class for the provider. Describes the database tables.
 */
public class ProviderMetaData implements BaseColumns {
    
    public static final int DATABASE_VERSION = 1;
    public static final String AUTHORITY = "sk.dorvaro.ccalc.provider.Provider";
    public static final String DATABASE_NAME = "currency.db";
    public static final String TABLE_NAME = "currencies";
    public static final String TABLE_NAME_SINGLE = "currencies/#";

    public static final String CURR_CURR = "curr";
    public static final String NONNULL_COLUMN = CURR_CURR;
    public static final String CURR_NAME = "name";
    public static final String CURR_VALUE = "value";
    public static final String CURR_IVALUE = "ivalue";
    public static final String CURR_CUSTOM = "custom";
    public static final String CURR_ACTIVE = "active";
    public static final String CURR_MODIFIED = "modified";
    
    /**
     * Rows with a higher active value sort first, then rows are ordered alphabetically by currency
     * code.
     */
    public static final String DEFAULT_SORT_ORDER = CURR_ACTIVE + " DESC, " + CURR_CURR + " ASC";
    
    /**
     * Definition of DB scheme
     */
    public static final String CREATE_TABLE_STRING = 
        "CREATE TABLE " + TABLE_NAME +
        " (" + _ID + " INTEGER PRIMARY KEY," +
        CURR_CURR + " TEXT UNIQUE," +
        CURR_NAME + " TEXT," +
        CURR_VALUE + " NUMERIC," +
        CURR_IVALUE + " NUMERIC," +
        CURR_CUSTOM + " INTEGER," +
        CURR_ACTIVE + " INTEGER," +
        CURR_MODIFIED + " INTEGER);";
    
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" +
            ProviderMetaData.TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of currencies.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.sk.dorvaro.currency";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single currency.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.sk.dorvaro.currency";

    /**
     * A projection map used to select columns from the database
     */
    public static HashMap<String, String> sProjectionMap = new HashMap<String, String>();
   
    /**
     * Only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private ProviderMetaData() {}
    
    /**
     * Performs sanity checks for a <code>ContentValues</code> passed to the {@link Provider}.
     *  
     * @param values the <code>ContentValues</code> to check
     */
    protected static ContentValues checkValues(ContentValues values) throws IllegalArgumentException {
        if("".equals(values.get(CURR_CURR))) {
            throw new IllegalArgumentException("You must specify the currency code!");
        }
        // The code is stored upper-cased, so "usd" and "USD" collide on the UNIQUE curr column.
        String newValue = values.getAsString(CURR_CURR);
        values.remove(CURR_CURR);
        values.put(CURR_CURR, newValue.toUpperCase());
        // An empty string means unset. With neither rate given, both default to 1.0, which also
        // skips the reciprocal steps below because the values are no longer empty strings.
        if("".equals(values.get(CURR_VALUE)) && 
                "".equals(values.get(CURR_IVALUE))) {
            values.put(CURR_VALUE, new Double(1.0));
            values.put(CURR_IVALUE, new Double(1.0));
        }
        // A comma is accepted as decimal separator. The parsed number is discarded, because only a
        // parse failure matters here.
        if(!"".equals(values.get(CURR_VALUE))) {
            try {
                new Double(values.get(CURR_VALUE).toString().replace(',','.'));
            } catch(Exception e) {
                throw new IllegalArgumentException("Value must be number!");
            }
        }
        if(!"".equals(values.get(CURR_IVALUE))) {
            try {
                new Double(values.get(CURR_IVALUE).toString().replace(',','.'));
            } catch(Exception e) {
                throw new IllegalArgumentException("Inverted value must be number!");
            }
        }
        if("".equals(values.get(CURR_NAME))) {
            values.put(CURR_NAME, "Custom currency");
        }
        // A missing rate becomes the reciprocal of the other one; for example, value "2,5" with an
        // empty ivalue gives ivalue 1 / 2.5 = 0.4.
        if(!"".equals(values.get(CURR_VALUE)) &&
                "".equals(values.get(CURR_IVALUE))) {
            double base = new Double(values.get(CURR_VALUE).toString().replace(',','.'));
            values.put(CURR_IVALUE, new Double(1.0 / base));
        }
        if(!"".equals(values.get(CURR_IVALUE)) &&
                "".equals(values.get(CURR_VALUE))) {
            double base = new Double(values.get(CURR_IVALUE).toString().replace(',','.'));
            values.put(CURR_VALUE, new Double(1.0 / base));
        }
        // This runs after the reciprocal steps, so a comma-formatted string such as "2,5" is
        // replaced by the Double 2.5. Values without a comma keep whatever type they were passed
        // as.
        if(!"".equals(values.get(CURR_VALUE)) && 
                values.get(CURR_VALUE).toString().contains(",")) {
            double base = new Double(values.get(CURR_VALUE).toString().replace(',','.'));
            values.put(CURR_VALUE, base);
        }
        if(!"".equals(values.get(CURR_IVALUE)) && 
                values.get(CURR_IVALUE).toString().contains(",")) {
            double base = new Double(values.get(CURR_IVALUE).toString().replace(',','.'));
            values.put(CURR_IVALUE, base);
        }
        // Unset custom and active flags both default to true.
        if("".equals(values.get(CURR_CUSTOM))) {
            values.put(CURR_CUSTOM, true);
        }
        if("".equals(values.get(CURR_ACTIVE))) {
            values.put(CURR_ACTIVE, true);
        }
        if("".equals(values.get(CURR_MODIFIED))) {
            // The modification time is stored in milliseconds since the epoch.
            values.put(CURR_MODIFIED, new Date().getTime());
        }
        // The same ContentValues object that was passed in is returned, modified in place.
        return values;
    }
    static {
        // Each exposed column name maps to itself, so a query's projection translates one-to-one
        // to database columns.
        sProjectionMap.put(_ID, _ID);
        sProjectionMap.put(CURR_CURR, CURR_CURR);
        sProjectionMap.put(CURR_NAME, CURR_NAME);
        sProjectionMap.put(CURR_VALUE, CURR_VALUE);
        sProjectionMap.put(CURR_IVALUE, CURR_IVALUE);
        sProjectionMap.put(CURR_CUSTOM, CURR_CUSTOM);
        sProjectionMap.put(CURR_ACTIVE, CURR_ACTIVE);
        sProjectionMap.put(CURR_MODIFIED, CURR_MODIFIED);
    }
}
