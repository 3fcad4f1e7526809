/*
 * Tests the currency list, its update from the rate servers, the incoming-update report screen and
 * the currency form. Rows are seeded with OldConverterTest.row, and value reads a rate back from
 * the provider after each action. The update test starts FeedServer and registers page bodies by
 * URL; stopServer shuts it down after every test. start builds an intent whose action is the
 * common prefix plus a short name.
 */
package sk.dorvaro.ccalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sk.dorvaro.ccalc.OldConverterTest.row;
import static sk.dorvaro.ccalc.OldConverterTest.text;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.FeedServer;

import sk.dorvaro.ccalc.provider.ProviderMetaData;

/** The old currency list, its update from the rate servers, the report and the currency form. */
@RunWith(RobolectricTestRunner.class)
public class OldListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, so the next test begins without a running server or the bodies
     * registered earlier.
     */
    @After
    public void stopServer() {
        FeedServer.stop();
    }

    /**
     * Returns a boxed Double so that a missing row gives null, which the delete step checks; the
     * cursor is closed by try-with-resources.
     */
    private Double value(String code) {
        try (Cursor c = app.getContentResolver().query(ProviderMetaData.CONTENT_URI, new String[] {"value"},
                "curr = ?", new String[] {code}, null)) {
            return c.moveToFirst() ? c.getDouble(0) : null;
        }
    }

    /**
     * data may be null; the action name is appended to the shared action prefix.
     */
    private static <T extends android.app.Activity> T start(Class<T> cls, String action, Uri data) {
        Intent i = new Intent("sk.dorvaro.ccalc.intent.action." + action, data);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    @Test
    public void listShowsRowsAndFiltersThem() {
        row("EUR", 1.0);
        row("USD", 1.5);
        ListCurrenciesActivity a = start(ListCurrenciesActivity.class, "LIST", null);
        ListView list = a.getListView();
        assertEquals(2, list.getAdapter().getCount());
        // an explicit intent with no action opens the list too
        assertEquals(2, Robolectric.buildActivity(ListCurrenciesActivity.class).setup().get().getListView().getCount());
        // the (empty) banner leaves the list its space
        assertEquals(2, list.getChildCount());
        list.setFilterText("us");
        // Filter results are posted, so the looper is idled before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals("sk.dorvaro.ccalc.intent.action.EDIT", edit.getAction());
        // The filtered row is USD, the second row inserted, so its content Uri ends in /2.
        assertEquals(ProviderMetaData.CONTENT_URI + "/2", edit.getDataString());
    }

    @Test
    public void updateReadsTheServersAndReportsTheRest() throws Exception {
        // The additional source is switched off, so only the page and the RSS feed registered
        // below are read.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("child_webup_additional", false).commit();
        row("EUR", 1.0);
        row("USD", 1.1);
        row("CZK", 25.0);
        FeedServer.start();
        FeedServer.put(app.getString(R.string.update_address), "<html><body>\n<h1>Date: 16 Dec 2026</h1>\n"
                + "US dollar (USD) = 1.5<br />\nJapanese yen (JPY) = 130.0<br />\n</body></html>\n");
        FeedServer.put("http://coinmill.com/rss/EUR_CZK.xml", "<rss><channel><item><title>Euro and Czech Koruna</title>"
                + "<description>1.00 EUR = 25.50 CZK&lt;br/&gt;</description></item></channel></rss>");
        start(ListCurrenciesActivity.class, "UPDATE", null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The update runs off the test thread; polling up to 100 × 100 ms for the first
        // notification waits until it has finished.
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals(1.5, value("USD"), 1e-9);
        // USD and CZK already exist locally, so their rates are replaced in place.
        assertEquals(25.5, value("CZK"), 1e-9);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        IncomingMessageView report = Robolectric.buildActivity(IncomingMessageView.class).setup().get();
        // JPY has no local row, so it is not written to the provider; it is listed in the report
        // instead.
        assertTrue(text(report, R.id.message).contains("(JPY)"));
        report.findViewById(R.id.b_ok).performClick();
        // OK on the report inserts the reported JPY rate and removes the notification.
        assertEquals(130.0, value("JPY"), 1e-9);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void formInsertsEditsDeletesAndSetsTheBase() {
        row("EUR", 1.0);
        Uri usd = row("USD", 2.0);
        // With no data Uri, the form starts empty, for a new currency.
        org.robolectric.android.controller.ActivityController<EditActivity> created = Robolectric.buildActivity(EditActivity.class,
                new Intent("sk.dorvaro.ccalc.intent.action.EDIT")).setup();
        EditActivity form = created.get();
        // leaving and returning keeps the new currency active
        created.pause().stop().restart().resume();
        assertTrue(((android.widget.CheckBox) form.findViewById(R.id.CheckBox02)).isChecked());
        ((EditText) form.findViewById(R.id.t_currency)).setText("xau");
        ((EditText) form.findViewById(R.id.t_name)).setText("Gold");
        form.findViewById(R.id.t_value).requestFocus();
        ((EditText) form.findViewById(R.id.t_value)).setText("0.0005");
        form.findViewById(R.id.b_insert).performClick();
        // The code was typed as "xau" but is read back as "XAU", so it is stored in upper case.
        assertEquals(0.0005, value("XAU"), 1e-12);

        form = start(EditActivity.class, "EDIT", usd);
        assertEquals("USD", text(form, R.id.t_currency));
        // taps on the focused value field, then typing in the inverse field
        form.findViewById(R.id.t_value).requestFocus();
        for (int tap = 0; tap < 2; tap++) {
            // An ACTION_UP at (0,0), at time 0 and with no meta state, sent twice to the value
            // field while it has focus.
            form.findViewById(R.id.t_value).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        }
        form.findViewById(R.id.t_ivalue).requestFocus();
        ((EditText) form.findViewById(R.id.t_ivalue)).setText("0.5");
        // Typing in the inverse field keeps exactly what was typed.
        assertEquals("0.5", text(form, R.id.t_ivalue));
        form.findViewById(R.id.t_value).requestFocus();
        ((EditText) form.findViewById(R.id.t_value)).setText("4");
        form.findViewById(R.id.b_insert).performClick();
        assertEquals(4.0, value("USD"), 1e-9);

        form = start(EditActivity.class, "EDIT", usd);
        // The base button starts an intent that ListCurrenciesActivity handles, and that makes USD
        // the base.
        form.findViewById(R.id.b_base).performClick();
        Intent setBase = shadowOf(form).getNextStartedActivity();
        Robolectric.buildActivity(ListCurrenciesActivity.class, setBase).setup();
        assertEquals(1.0, value("USD"), 1e-9);
        // All rates are divided by USD's rate of 4: USD becomes 1 and EUR 1 / 4 = 0.25.
        assertEquals(0.25, value("EUR"), 1e-9);

        form = start(EditActivity.class, "EDIT", usd);
        form.findViewById(R.id.b_delete).performClick();
        // After deletion the query finds no row, so value returns null.
        assertEquals(null, value("USD"));
    }
}
