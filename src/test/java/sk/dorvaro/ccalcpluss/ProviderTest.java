/*
 * Robolectric tests of the currency store, reached once through the content provider's URI and
 * once through the DB helper. The first test checks that an insert with blank columns gets them
 * filled; the second checks insert or update by code, the order of loaded rows, filtering of
 * inactive rows, and deletion.
 */
package sk.dorvaro.ccalcpluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.ojects.Currency;
import sk.dorvaro.ccalcpluss.provider.ProviderMetaData;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void insertThroughContentUriFillsBlanks() {
        ContentValues v = new ContentValues();
        // Every column starts as an empty string, then curr and value are overwritten; the
        // provider is expected to upper-case the code, read the comma decimal so ivalue is 1 / 0.8
        // = 1.25, and name the row "Custom currency".
        for (String k : new String[]{"curr", "value", "ivalue", "name", "custom", "active", "modified"}) v.put(k, "");
        v.put("curr", "usd");
        v.put("value", "0,8");
        Uri row = ctx.getContentResolver().insert(ProviderMetaData.CONTENT_URI, v);
        try (Cursor c = ctx.getContentResolver().query(row, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("USD", c.getString(c.getColumnIndex("curr")));
            assertEquals(1.25, c.getDouble(c.getColumnIndex("ivalue")), 1e-9);
            assertEquals("Custom currency", c.getString(c.getColumnIndex("name")));
        }
    }

    @Test
    public void dbUpsertsLoadsSortedAndDeletes() {
        assertEquals(DB.INSERTED, DB.saveCurrency(ctx, cur("GBP", "0.8", true)));
        DB.insertCurrency(ctx, cur("USD", "1.25", false));
        DB.insertCurrency(ctx, cur("EUR", "1", true));
        // Saving a code that already exists updates that row and returns the count of rows
        // changed, 1, instead of DB.INSERTED.
        assertEquals(1, DB.saveCurrency(ctx, cur("USD", "17234.56", true)));
        List<Currency> all = DB.loadCurrencies(ctx, false, true);
        assertEquals("[EUR, GBP, USD]", codes(all));
        assertEquals(new BigDecimal("17234.56"), DB.getCurrency(ctx, "USD").getValue());
        DB.saveCurrency(ctx, cur("GBP", "0.8", false));
        // With GBP now inactive it moves behind the active rows, so rows come active first and by
        // code within each group; the first flag of loadCurrencies leaves inactive rows out
        // entirely.
        assertEquals("[EUR, USD, GBP]", codes(DB.loadCurrencies(ctx, false, true)));
        assertEquals("[EUR, USD]", codes(DB.loadCurrencies(ctx, true, true)));
        assertEquals(1, DB.deleteCurrency(ctx, "GBP"));
        assertNull(DB.getCurrency(ctx, "GBP"));
    }

    private static Currency cur(String code, String value, boolean active) {
        BigDecimal v = new BigDecimal(value);
        // The inverse is 1 / value to six places, rounded half-even; for 0.8 that is 1.250000. A
        // value of zero would throw ArithmeticException here.
        return new Currency(code, code, v, BigDecimal.ONE.divide(v, 6, BigDecimal.ROUND_HALF_EVEN), false, active, 1L);
    }

    private static String codes(List<Currency> list) {
        StringBuilder b = new StringBuilder("[");
        // The separator is added only once something follows the opening bracket, so three codes
        // give "[EUR, GBP, USD]".
        for (Currency c : list) b.append(b.length() > 1 ? ", " : "").append(c.getCode());
        return b.append("]").toString();
    }
}
