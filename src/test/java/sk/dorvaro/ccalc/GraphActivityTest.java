/*
 * Tests the rate-history screen against a CSV feed that FeedServer serves for the EUR/USD pair.
 * Before each test, serve() builds 30 daily rows ending today and posts a CurrencyDataResult with
 * EUR, USD and GBP on the bus, which the screen reads when opened for USD. open() then polls until
 * the loading view is GONE, and shown() reads the chart's first data set, whose x values are day
 * numbers since the epoch. The tests cover the interval choice, theme colors, swapping the pair,
 * the toast for a tapped point and the two failure paths, with the US English locale fixing the
 * date format.
 */
package sk.dorvaro.ccalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.zenrolio.foundation.android.ApplicationDelegateBase;

import core.CurrencyDataSource.CurrencyDataResult;
import core.CurrencyPrefs;
import core.EventBusHolder;
import model.Currency;
import stubserver.FeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** The rate-history screen over the history feed served by FeedServer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class GraphActivityTest {

    /**
     * The feed address the screen requests for EUR against USD; only this one is served.
     */
    private static final String EUR_USD = "http://ichart.yahoo.com/table.csv?s=EURUSD=x";
    /**
     * Day number since the epoch in UTC, the same unit as the chart's x values.
     */
    private static final long TODAY = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());

    @Before
    public void serve() throws Exception {
        FeedServer.start();
        // 30 days up to today, newest first as the feed gives them; day i before today closes at 1.39 - i/100
        StringBuilder csv = new StringBuilder("Date,Open,High,Low,Close,Volume,Adj Close\n");
        SimpleDateFormat day = utc("yyyy-MM-dd");
        for (int i = 0; i < 30; i++) {
            // Day 0, today, closes at 1.39 and day 29 at 1.39 - 0.29 = 1.10; Locale.US keeps a dot
            // as the decimal separator in the CSV.
            String close = String.format(Locale.US, "%.2f", 1.39 - i / 100.0);
            // Dates are formatted in UTC, so each row's day is exactly TODAY - i.
            csv.append(day.format(new Date(TimeUnit.DAYS.toMillis(TODAY - i)))).append(",0,0,0,").append(close).append(",0,").append(close).append('\n');
        }
        FeedServer.put(EUR_USD, csv.toString());
        List<Currency> currencies = new ArrayList<>();
        for (String code : Arrays.asList("EUR", "USD", "GBP")) {
            currencies.add(new Currency.CurrencyBuilder().code(code).build());
        }
        // The posted result holds the three currencies built from codes alone, for the screen to
        // look up.
        EventBusHolder.get().getBus().post(new CurrencyDataResult(currencies, new Date()));
    }

    @After
    public void stopServer() {
        FeedServer.stop();
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** The screen opened from the main screen's USD row, once the history load has ended. */
    private static GraphActivity open() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        GraphActivity activity = Robolectric.buildActivity(GraphActivity.class,
                new Intent(context, GraphActivity.class).putExtra("EXTRA_CURRENCY_CODE", "USD")).setup().get();
        View loading = activity.findViewById(R.id.loading);
        // Up to 500 rounds of 10 ms, about 5 s; the real sleep gives the history load time between
        // idles.
        for (int i = 0; i < 500 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The view ends GONE both when the load succeeds and when it fails, which the error test
        // relies on.
        assertEquals(View.GONE, loading.getVisibility());
        return activity;
    }

    private static List<Entry> shown(GraphActivity activity) {
        return ((LineChart) activity.findViewById(R.id.lineChart)).getData().getDataSetByIndex(0).getValues();
    }

    @Test
    public void chartHoldsTheServedDaysOfTheChosenIntervalInDateOrder() throws Exception {
        GraphActivity activity = open();
        List<Entry> entries = shown(activity);
        assertEquals(30, entries.size());
        for (int i = 0; i < 30; i++) {
            // The CSV is read back in date order: entry 0 is day TODAY - 29 at 1.10, and entry 29
            // is today at 1.39.
            assertEquals(TODAY - 29 + i, (long) entries.get(i).getX());
            assertEquals(1.10 + i / 100.0, entries.get(i).getY(), 1e-5);
        }
        // the 7-day interval: the last 7 days
        ((Spinner) activity.findViewById(R.id.spinner_period)).setSelection(0);
        LineChart chart = activity.findViewById(R.id.lineChart);
        for (int i = 0; i < 500 && (chart.getData() == null || shown(activity).size() != 7); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first of the 7 entries is TODAY - 6, and the choice is saved as 7.
        assertEquals(TODAY - 6, (long) shown(activity).get(0).getX());
        assertEquals(7, CurrencyPrefs.loadInterval());
    }

    @Test
    public void chartColorsComeFromTheChosenTheme() throws Exception {
        // the dark theme, whose axis color is #B0BEC5
        ApplicationDelegateBase.getInstance().getStorage().getPreferences().edit().putString("design", "1").commit();
        LineChart chart = open().findViewById(R.id.lineChart);
        assertEquals(0xFFB0BEC5, chart.getXAxis().getTextColor());
    }

    @Test
    public void swapShowsTheInverseRatesAndSavesTheNewSource() throws Exception {
        GraphActivity activity = open();
        activity.findViewById(R.id.button_swap).performClick();
        List<Entry> entries = shown(activity);
        assertEquals(30, entries.size());
        // Swapping inverts each rate: the oldest 1.10 becomes 1 / 1.10 ≈ 0.909 and today's 1.39
        // becomes 1 / 1.39 ≈ 0.719.
        assertEquals(1 / 1.10, entries.get(0).getY(), 1e-5);
        assertEquals(1 / 1.39, entries.get(29).getY(), 1e-5);
        // The swapped pair's source, USD, is saved.
        assertEquals("USD", CurrencyPrefs.loadSourceCode());
    }

    @Test
    public void tappedPointShowsItsDateAndValue() throws Exception {
        LineChart chart = open().findViewById(R.id.lineChart);
        long now = SystemClock.uptimeMillis();
        // The rightmost pixel column hits the newest point, today's.
        float right = chart.getWidth() - 1;
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, 10, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, right, 10, 0));
        // The toast joins today's US short date with the value shown to four decimals.
        assertEquals(utc("M/d/yy").format(new Date(TimeUnit.DAYS.toMillis(TODAY))) + ": 1.3900",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyThatCannotBeLoadedTakesTheErrorPaths() throws Exception {
        // the server has no history for the pair: nothing is charted, the screen stays
        FeedServer.stop();
        // Restarting the server drops the registered CSV, so the request finds no history.
        FeedServer.start();
        GraphActivity activity = open();
        assertNull(((LineChart) activity.findViewById(R.id.lineChart)).getData());
        assertFalse(activity.isFinishing());

        // offline: the error dialog, and the screen closes with it
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no active network, open() ends in the no-data dialog, and confirming it finishes
        // the screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity = open();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.no_data), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
