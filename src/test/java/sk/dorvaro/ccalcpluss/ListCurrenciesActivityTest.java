/*
 * Tests for the currency list screen: filtering, the context-menu actions (set as base, delete),
 * opening a row for editing, and rate updates offline and from the web. Rows are seeded through
 * save and written with DB. Asynchronous work is awaited with waitFor, which polls a condition
 * while idling the main looper. The web test serves its pages from FeedServer and reads the update
 * report through IncomingMessageView. The other tests in this file reuse save and waitFor.
 */
package sk.dorvaro.ccalcpluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.adapter.ListCurrenciesAdapter;
import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.helper.SingletonFunctionality;
import sk.dorvaro.ccalcpluss.ojects.Currency;
import stubserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class ListCurrenciesActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, whether or not that test started the server.
     */
    @After
    public void stopServer() {
        FeedServer.stop();
    }

    /**
     * Saves an active row whose inverse is 1/value, rounded half-even to 4 places. For example,
     * 1.25 gives 0.8000 and 0.8 gives 1.2500.
     */
    static void save(Context ctx, String code, String value, boolean custom) {
        BigDecimal v = new BigDecimal(value);
        DB.saveCurrency(ctx, new Currency(code, code + " name", v, BigDecimal.ONE.divide(v, 4, BigDecimal.ROUND_HALF_EVEN), custom, true, 1L));
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each time, which is about
     * 10 s at most. It idles once more at the end. It never fails by itself, so the caller's
     * assertion reports a timeout.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a menu item whose context info carries the position as both position and id, with no
     * target view, and passes it to onContextItemSelected as if chosen after a long press. The
     * tests use id -2 to set the base and -3 to delete, as their assertions show.
     */
    private static boolean menu(ListCurrenciesActivity a, int id, int position) {
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
        return a.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    @Test
    public void filteredRowIsTheOneSetAsBaseAndDeleted() throws Exception {
        save(ctx, "EUR", "1", false);
        save(ctx, "USD", "1.25", false);
        save(ctx, "GBP", "0.8", false);
        ListCurrenciesActivity a = Robolectric.buildActivity(ListCurrenciesActivity.class).setup().get();
        final ListCurrenciesAdapter adapter = (ListCurrenciesAdapter) a.getListAdapter();
        // Three rows are shown, with GBP second.
        assertEquals(3, adapter.getCount());
        assertEquals("GBP", adapter.getCurrency(1).getCode());

        // Filtering is asynchronous, so the test waits for its published result of one row.
        adapter.getFilter().filter("us");
        waitFor(() -> adapter.getCount() == 1);
        assertEquals("USD", adapter.getCurrency(0).getCode());
        // the filtering that runs off the UI thread leaves the shown rows to the published result
        java.lang.reflect.Method filtering = android.widget.Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
        filtering.setAccessible(true);
        filtering.invoke(adapter.getFilter(), "");
        assertEquals(1, adapter.getCount());
        // Row 0 of the filtered list is USD. Setting it as base stores "USD;0.8", where 0.8 is its
        // inverse 1/1.25.
        menu(a, -2, 0);
        assertEquals("USD;0.8", PreferenceManager.getDefaultSharedPreferences(ctx).getString("base_currency.conf", ""));

        ListCurrenciesAdapter shown = (ListCurrenciesAdapter) a.getListAdapter();
        // After the base change, GBP shows 0.8 × 0.8 = 0.64 against USD.
        View gbp = shown.getView(1, null, a.getListView());
        assertTrue(((TextView) gbp.findViewById(R.id.list_value)).getText().toString().startsWith("0.64"));

        // Row 1 is GBP. It is deleted only after the dialog is confirmed and the looper is idled.
        menu(a, -3, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DB.getCurrency(ctx, "GBP"));
        assertEquals(ctx.getString(R.string.curr_deleted), ShadowToast.getTextOfLatestToast());

        // Tapping row 0 opens EditActivity for EUR.
        a.onListItemClick(a.getListView(), null, 0, 0);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("EUR", edit.getStringExtra("CURR"));
    }

    @Test
    public void offlineUpdateStoresTheBuiltInRates() throws Exception {
        // With web updates off, the update button stores the rates built into the app.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("parent_web_updates", false).commit();
        ListCurrenciesActivity a = Robolectric.buildActivity(ListCurrenciesActivity.class).setup().get();
        a.findViewById(R.id.b_update).performClick();
        // the worker ends after its database writes: the main looper runs again only after that
        for (int i = 0; i < 500 && DB.loadCurrencies(ctx, false, true).size() != 34; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        waitFor(() -> a.getListAdapter().getCount() == 34);
        assertEquals(34, a.getListAdapter().getCount());
        // The built-in USD rate is 1.4537.
        assertEquals(new BigDecimal("1.4537"), DB.getCurrency(ctx, "USD").getValue());
    }

    @Test
    public void updateOfAScreenThatNeverLoadedItsListStoresEveryRate() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("parent_web_updates", false).commit();
        // Only create() runs, so the screen never reaches start or resume, yet the
        // UPDATE_FAKE_INITIAL action still leads to all 34 rates being stored.
        Robolectric.buildActivity(ListCurrenciesActivity.class,
                new Intent("sk.dorvaro.ccalc.intent.action.UPDATE_FAKE_INITIAL")).create();
        for (int i = 0; i < 500 && DB.loadCurrencies(ctx, false, true).size() != 34; i++) {
            Thread.sleep(20);
        }
        assertEquals(34, DB.loadCurrencies(ctx, false, true).size());
    }

    @Test
    public void webUpdateReportsNewRatesThatTheMessageViewStores() throws Exception {
        // FeedServer answers the update page with a USD and a GBP line, and the coinmill feed with
        // 1,250.00 XYZ per EUR.
        FeedServer.start();
        FeedServer.put(ctx.getString(R.string.update_address), "<html>\n<h1>Rates</h1>\nUS dollar (USD) = 1.1<br />\n\n"
                + "Pound sterling (GBP) = 0.9<br />\n</body></html>");
        FeedServer.put("http://coinmill.com/rss/EUR_XYZ.xml", "<rss><channel><item><title>Euro and Xyz</title>"
                + "<description>1.00 EUR = 1,250.00 XYZ&lt;br/&gt;</description></item></channel></rss>");
        // The yahoo and additional sources are turned off.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("child_webup_yahoo", false)
                .putBoolean("child_webup_additional", false).commit();
        save(ctx, "EUR", "1", false);
        save(ctx, "USD", "1.5", false);
        save(ctx, "XYZ", "3", false);
        save(ctx, "ABC", "2", true);
        // Rates are cleared, so waitFor can detect the report this update publishes.
        SingletonFunctionality.getInstance(ctx).setRates(null);
        ListCurrenciesActivity a = Robolectric.buildActivity(ListCurrenciesActivity.class,
                new Intent("sk.dorvaro.ccalc.intent.action.UPDATE")).setup().get();
        waitFor(() -> SingletonFunctionality.getInstance(ctx).getRates() != null);
        // USD is overwritten from 1.5 to 1.1, and XYZ becomes 1250 from the feed. The custom ABC
        // keeps 2, and GBP is not stored yet.
        assertEquals(new BigDecimal("1.1"), DB.getCurrency(ctx, "USD").getValue());
        assertEquals(new BigDecimal("1250"), DB.getCurrency(ctx, "XYZ").getValue().stripTrailingZeros().setScale(0));
        assertEquals(new BigDecimal("2"), DB.getCurrency(ctx, "ABC").getValue());
        assertNull(DB.getCurrency(ctx, "GBP"));

        // The report lists the new GBP. Pressing OK stores it at 0.9, shows the completed toast
        // and finishes the view.
        IncomingMessageView report = Robolectric.buildActivity(IncomingMessageView.class).setup().get();
        assertTrue(((TextView) report.findViewById(R.id.message)).getText().toString().contains("GBP"));
        report.findViewById(R.id.b_ok).performClick();
        assertEquals(0.9, DB.getCurrency(ctx, "GBP").getValue().doubleValue(), 1e-9);
        assertEquals(ctx.getString(R.string.update_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
    }
}
