/*
 * Drives helper.Updater directly and checks the UpdateReport it delivers, then tests
 * UpdateReportActivity. store seeds the database, sources switches the four source preferences,
 * and update runs requestRates or fetchRatesFromAssets, then waits for the first report callback.
 * codesAndRates turns a list into a sorted string, so assertions do not depend on the report's
 * order. Report-screen tests set the static UpdateReportActivity.report before building the
 * activity, and tearDown clears it.
 */
package sk.dorvaro.ccalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sk.dorvaro.ccalc.db.DB;
import sk.dorvaro.ccalc.helper.Updater;
import sk.dorvaro.ccalc.interfaces.CurrenciesParsedInterface;
import sk.dorvaro.ccalc.objects.Currency;
import sk.dorvaro.ccalc.objects.UpdateReport;
import stubserver.FeedServer;

/** The old update engine (helper.Updater) against the stand-in feeds, and the report screen. */
@RunWith(RobolectricTestRunner.class)
public class OldUpdateTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        FeedServer.stop();
        // The static report would otherwise carry over into later tests in the same JVM.
        UpdateReportActivity.report = null;
    }

    private void store(String code, String rate, boolean favorite) {
        BigDecimal r = new BigDecimal(rate);
        // The inverse is 1/rate at 9 decimals, rounded half-even: "1.4" gives 0.714285714, and "0"
        // would throw ArithmeticException.
        DB.saveCurrency(ctx, new Currency(code, code + " name", r, BigDecimal.ONE.divide(r, 9, BigDecimal.ROUND_HALF_EVEN),
                favorite, true, 1L));
    }

    private void sources(boolean server, boolean rss) {
        // Only the server and RSS sources are up to the caller; the other two sources are always
        // switched off.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("child_webup_ecb", server)
                .putBoolean("child_webup_yahoo", false).putBoolean("child_webup_additional", false)
                .putBoolean("child_webup_rss", rss).commit();
    }

    private UpdateReport update() throws InterruptedException {
        return update(false);
    }

    private UpdateReport update(boolean assets) throws InterruptedException {
        final List<UpdateReport> got = new ArrayList<UpdateReport>();
        CurrenciesParsedInterface cpi = new CurrenciesParsedInterface() {
            // The list is final so the anonymous callback can add to it from the delivering
            // thread.
            public void onUpdateReport(UpdateReport report) {
                got.add(report);
            }

            // Parse errors are ignored, so a failed update leaves the list empty and get(0) throws
            // after the wait.
            public void onParseError(int reason, String message) {
            }
        };
        if (assets) new Updater(ctx).fetchRatesFromAssets(cpi);
        else new Updater(ctx).requestRates(cpi);
        // Waits at most 200 × 50 ms, idling the main looper in case the report is posted there.
        for (int i = 0; i < 200 && got.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got.get(0);
    }

    private static String codesAndRates(List<Currency> list) {
        List<String> items = new ArrayList<String>();
        // stripTrailingZeros and toPlainString make "1.50" and "1.5" print alike and without an
        // exponent.
        for (Currency c : list) items.add(c.getCode() + "=" + c.getRate().stripTrailingZeros().toPlainString());
        java.util.Collections.sort(items);
        return String.join(" ", items);
    }

    @Test
    public void serverRatesGiveChangesExtrasAndReportLines() throws Exception {
        store("USD", "1.4", false);
        store("XYZ", "2", false);
        store("CHF", "1.1", true);
        store("EUR", "1", false);
        sources(true, false);
        FeedServer.start();
        // The broken line has no ';' and must be skipped without failing the update.
        FeedServer.put("http://www.example.com/currencies.txt", "EUR;1\nUSD;1.5\nGBP;0.9\nbroken line\n");

        UpdateReport report = update();

        // EUR and USD are reported as changes (USD moves from 1.4 to 1.5).
        assertEquals("EUR=1 USD=1.5", codesAndRates(report.getChanges()));
        // The error lines: CHF, stored as a favorite, is "local"; XYZ is missing from the feed, so
        // it is "unknown"; GBP has no local row, so it is "not used".
        assertEquals(Arrays.asList("1 currency (CHF) found local\n", "1 currency (XYZ) found unknown\n",
                "1 currency (GBP) found not used\n"), report.getErrors());
    }

    @Test
    public void rssFeedRateIsTakenAndAnUnreadableOneIsUnknown() throws Exception {
        store("JPY", "100", false);
        store("ABC", "3", false);
        store("BCD", "4", false);
        sources(false, true);
        FeedServer.start();
        FeedServer.put("http://coinmill.com/rss/EUR_JPY.xml", "<rss><channel><item><title>Euro and Yen</title>"
                + "<description>1.00 EUR = 1,234.56 JPY&lt;br/&gt;</description></item></channel></rss>");
        FeedServer.put("http://coinmill.com/rss/EUR_ABC.xml", "<rss><channel><item><title>Euro and Abc</title>"
                + "<description>no rate today</description></item></channel></rss>");

        UpdateReport report = update();

        // "1,234.56" is read with its grouping comma dropped.
        assertEquals("EUR=1 JPY=1234.56", codesAndRates(report.getChanges()));
        // Index 1 is the JPY entry, and 1 / 1234.56 = 0.000810005 at nine decimals.
        assertEquals(new BigDecimal("0.000810005"), report.getChanges().get(1).getInverseRate());
        // ABC's feed has no readable rate and BCD has no feed at all, so both are joined into one
        // plural line.
        assertEquals(Arrays.asList("2 currencies (ABC, BCD) found unknown\n"), report.getErrors());
    }

    @Test
    public void emptyDatabaseTakesEverySourceRate() throws Exception {
        sources(true, false);
        FeedServer.start();
        FeedServer.put("http://www.example.com/currencies.txt", "EUR;1\nUSD;1.5\n");

        // With nothing stored, every rate in the feed comes back as a change.
        UpdateReport report = update();

        assertEquals("EUR=1 USD=1.5", codesAndRates(report.getChanges()));
    }

    @Test
    public void bundledRatesNeedNoNetwork() throws Exception {
        // No server is started; the rates come from the app's bundled assets.
        List<Currency> rates = update(true).getChanges();

        // The bundled file holds 34 currencies, starting with AUD and BGN once sorted.
        assertEquals(34, rates.size());
        assertTrue(codesAndRates(rates).startsWith("AUD=1.99 BGN=1.9558"));
        assertTrue(codesAndRates(rates).contains(" EUR=1 GBP=0.9172 "));
    }

    @Test
    public void acceptWritesTheReportedRates() {
        // The stored USD is inactive, has a name and has no inverse rate.
        DB.saveCurrency(ctx, new Currency("USD", "US Dollar", new BigDecimal("1.4"), null, false, false, 1L));
        UpdateReportActivity.report = new UpdateReport(Arrays.asList(
                new Currency("USD", "", new BigDecimal("1.5"), new BigDecimal("0.666666667"), false, true, 2L),
                new Currency("GBP", "Pound", new BigDecimal("0.9"), new BigDecimal("1.111111111"), false, true, 2L)),
                null, Arrays.asList("1 currency (XYZ) found unknown\n"));
        ActivityController<UpdateReportActivity> controller = Robolectric.buildActivity(UpdateReportActivity.class).setup();
        UpdateReportActivity activity = controller.get();

        // The screen shows the errors with an extra newline after them, and the ignore button is
        // visible.
        assertEquals("1 currency (XYZ) found unknown\n\n", ((TextView) activity.findViewById(R.id.errors)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ignore).getVisibility());
        activity.findViewById(R.id.accept).performClick();

        Currency usd = DB.getCurrency(ctx, "USD");
        assertEquals(new BigDecimal("1.5"), usd.getRate());
        // Accepting takes the new rate but keeps the stored name and the inactive flag, since the
        // reported name is empty.
        assertEquals("US Dollar", usd.getName());
        assertTrue(!usd.isActive());
        // GBP had no row, so accepting inserts it.
        assertEquals(new BigDecimal("0.9"), DB.getCurrency(ctx, "GBP").getRate());
        assertEquals(ctx.getString(R.string.db_updated), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void reportWithoutChangesOffersNoAccept() {
        // With null changes the accept button is hidden, while the error list is still given.
        UpdateReportActivity.report = new UpdateReport(null, null, Arrays.asList("x"));
        UpdateReportActivity activity = Robolectric.buildActivity(UpdateReportActivity.class).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.accept).getVisibility());
    }
}
