/*
 * Serves the currency table as a ContentProvider. The UriMatcher sorts each URI into the whole
 * collection or a single row by id, and every operation rejects other URIs with
 * IllegalArgumentException. Inserts and updates first pass their values through
 * ProviderMetaData.sanitizeValues, writes notify observers, and query cursors are registered for
 * those notifications. DatabaseHelper opens the SQLite file: it creates the table on first use and
 * drops and recreates it when the schema version rises.
 */
package sk.dorvaro.ccalcpluss.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class Provider extends ContentProvider {

    /**
     * Created in onCreate; the database itself opens only on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DatabaseHelper dbHelper;

    private static final UriMatcher uriMatcher;

    private static final int MATCH_CURRENCIES = 1;

    private static final int MATCH_CURRENCY_ID = 2;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // The collection path is "currencies" (CONTENT_URI). The item path is "currencies/#", and #
        // matches only a numeric segment, so path segment 1 is the row id.
        uriMatcher.addURI(ProviderMetaData.AUTHORITY, "currencies", MATCH_CURRENCIES);
        uriMatcher.addURI(ProviderMetaData.AUTHORITY, ProviderMetaData.CURRENCIES_PATH, MATCH_CURRENCY_ID);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        // true reports to the platform that the provider loaded.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        String whereClause;

        switch (uriMatcher.match(uri)) {
            case MATCH_CURRENCIES:
                // The caller's selection applies as given; a null selection deletes every row.
                count = db.delete(ProviderMetaData.TABLE_NAME, selection, selectionArgs);
                break;

            case MATCH_CURRENCY_ID:
                // Segment 0 is "currencies" and segment 1 the numeric id. The caller's selection
                // narrows it further with AND: deleting row 7 with selection "active=0" uses
                // "_id=7 AND (active=0)".
                String rowId = uri.getPathSegments().get(1);
                whereClause = ProviderMetaData._ID + '=' + rowId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");

                count = db.delete(ProviderMetaData.TABLE_NAME, whereClause, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri );
        }

        // Observers of the given URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case MATCH_CURRENCIES:
                return ProviderMetaData.MIME_TYPE_DIR;

            case MATCH_CURRENCY_ID:
                return ProviderMetaData.MIME_TYPE_ITEM;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != MATCH_CURRENCIES)
            throw new IllegalArgumentException("Unknown URI " + uri);

        // Sanitizing uppercases the code and fills empty fields before the row is written; its
        // IllegalArgumentException reaches the caller unchanged.
        ContentValues sanitizedValues = ProviderMetaData.sanitizeValues(values);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(ProviderMetaData.TABLE_NAME, ProviderMetaData.COLUMN_CURR, sanitizedValues);
        // SQLiteDatabase.insert returns -1 when the row is rejected, for example when curr repeats
        // an existing code under the table's UNIQUE constraint.
        if (rowId > 0) {
            // The new URI is CONTENT_URI plus the row id, so it matches the single-row pattern;
            // observers are notified on that URI, not on the one passed in.
            Uri currencyUri = ContentUris.withAppendedId(ProviderMetaData.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(currencyUri, null);
            return currencyUri;
        }

        throw new SQLException("Failed to insert currency. Unique entries only!");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case MATCH_CURRENCIES:
                qb.setTables(ProviderMetaData.TABLE_NAME);
                qb.setProjectionMap(ProviderMetaData.PROJECTION_MAP);
                break;

            case MATCH_CURRENCY_ID:
                qb.setTables(ProviderMetaData.TABLE_NAME);
                qb.setProjectionMap(ProviderMetaData.PROJECTION_MAP);
                // The query builder ANDs this id condition with the caller's selection.
                qb.appendWhere(ProviderMetaData._ID + '=' + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // Without a caller order, DEFAULT_SORT_ORDER puts active rows first and then sorts by
        // code.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = ProviderMetaData.DEFAULT_SORT_ORDER;
        }
        else {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Registers the cursor for notifyChange calls on this URI, which delete and update issue
        // after each write.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        // Wrapped as a device's ContentResolver wraps it: the old screens read rows as CursorWrapper.
        return new android.database.CursorWrapper(c);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Values are sanitized before the URI is checked, so invalid values raise their error even
        // for an unknown URI.
        ContentValues sanitizedValues = ProviderMetaData.sanitizeValues(values);

        int count;
        switch (uriMatcher.match(uri)) {
            case MATCH_CURRENCIES:
                count = db.update(ProviderMetaData.TABLE_NAME, sanitizedValues, selection, selectionArgs);
                break;

            case MATCH_CURRENCY_ID:
                String rowId = uri.getPathSegments().get(1);
                String whereClause = ProviderMetaData._ID + '=' + rowId
                    + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "");
                count = db.update(ProviderMetaData.TABLE_NAME, sanitizedValues, whereClause, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // As in delete, observers are notified whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Opens currency.db at DATABASE_VERSION; a higher version than the stored one routes
            // through onUpgrade.
            super(context, ProviderMetaData.DATABASE_NAME, null, ProviderMetaData.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The statement uses IF NOT EXISTS, so running it on an existing table leaves that
            // table as it is.
            db.execSQL(ProviderMetaData.CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every upgrade discards all stored currencies and rebuilds an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + ProviderMetaData.TABLE_NAME);
            onCreate(db);
        }
    }
}
