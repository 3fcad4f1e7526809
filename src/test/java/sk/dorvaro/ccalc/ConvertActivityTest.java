/*
 * Drives the main converter screen through Robolectric, over rates seeded in a local rates.json
 * and over feeds that FeedServer serves. Before each test the stub server starts, the cached rates
 * are written, location is marked done with country SK, and the activity launches; settle() then
 * waits, because loading runs on a background thread that idling the main looper alone cannot
 * finish. Rows are read as "code value" strings from the RecyclerView, and keys are pressed by
 * view id. Screens the activity starts are caught through its shadow, and their results are fed
 * back with receiveResult. CurrencyPrefs carries state between the activity and the assertions,
 * and across a relaunch.
 */
package sk.dorvaro.ccalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import core.CurrencyDataSource;
import core.CurrencyPrefs;
import core.EventBusHolder;
import stubserver.FeedServer;

/** The main converter screen, started as the launcher, on rates EUR 1, USD 1.1, GBP 0.9, CHF 1, CZK 25. */
@RunWith(RobolectricTestRunner.class)
public class ConvertActivityTest {

    /**
     * Reassigned when a test relaunches the screen; row(), press(), settle() and select() act on
     * the current one.
     */
    private Activity activity;

    @Before
    public void start() throws Exception {
        // Started before launch so any feed request the screen makes reaches the stub server;
        // stop() shuts it down after each test.
        FeedServer.start();
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "rates.json"))) {
            // EUR is the base at 1, so each row shows its rate times the EUR amount, e.g. USD 1 ×
            // 1.1 = 1.1 for the starting EUR 1.
            out.write(("{\"base\":\"EUR\",\"date\":\"2024-06-03\",\"rates\":{\"USD\":1.1,\"GBP\":0.9,\"CHF\":1,\"CZK\":25}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Preset before launch so the screen starts as already located in SK; the ticker test
        // expects that country as Slovakia.
        CurrencyPrefs.setLocationRequestCompleted();
        CurrencyPrefs.setLocationCountry("SK");
        activity = Robolectric.buildActivity(ConvertActivity.class).setup().get();
        settle();
    }

    @After
    public void stop() {
        FeedServer.stop();
    }

    // Runs the main looper until the rates load (a background fetch) has ended.
    private void settle() throws InterruptedException {
        // Up to 250 rounds, each of 20 ms looper time plus 20 ms real sleep, about 10 s in all.
        // The sleep gives the background thread time to run. Rounds 0 to 5 never return, so a load
        // that has not yet shown its loading view is not mistaken for one that has ended. If
        // loading never ends, the loop simply runs out and the test's own assertions decide.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (activity.findViewById(R.id.loadingView).getVisibility() != View.VISIBLE && i > 5) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so only rows on
     * screen can be read this way.
     */
    private String row(int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.currencyCode)).getText() + " "
                + ((TextView) item.findViewById(R.id.currencyValue)).getText();
    }

    /**
     * All keys are clicked first, then one settle lets any work the clicks started end before rows
     * are read.
     */
    private void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
        settle();
    }

    @Test
    public void keypadConvertsTheSelectedRowIntoTheOthers() throws Exception {
        assertEquals("EUR 1", row(0));
        // The amount starts as 1; delete clears it, and 1 then 0 make 10, giving USD 10 × 1.1 = 11
        // and GBP 10 × 0.9 = 9.
        press(R.id.button_del, R.id.button_1, R.id.button_0);
        assertEquals("EUR 10", row(0));
        assertEquals("USD 11", row(1));
        assertEquals("GBP 9", row(2));
        // a tap on another row's amount types there, from its converted amount
        ((RecyclerView) activity.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(2)
                .itemView.findViewById(R.id.currencyValue).performClick();
        // Typing .5 after the GBP row's converted 9 gives 9.5, and USD becomes 9.5 / 0.9 × 1.1 ≈
        // 11.611, shown as 11.61.
        press(R.id.button_dot, R.id.button_5);
        assertEquals("GBP 9.5", row(2));
        assertEquals("USD 11.61", row(1));
    }

    @Test
    public void refreshLoadsTheProvidersAndHandsTheRatesToLaterScreens() throws Exception {
        // Both feeds are registered before the refresh. The second feed gives roubles per Nominal
        // units, with a comma as the decimal separator.
        FeedServer.put("http://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml",
                "<gesmes:Envelope xmlns:gesmes=\"g\"><Cube><Cube time=\"2024-06-04\">"
                        + "<Cube currency=\"USD\" rate=\"1.2\"/><Cube currency=\"GBP\" rate=\"0.8\"/></Cube></Cube></gesmes:Envelope>");
        FeedServer.put("http://www.cbr.ru/scripts/XML_daily.asp", "<?xml version=\"1.0\" encoding=\"windows-1251\"?>"
                + "<ValCurs Date=\"04.06.2024\"><Valute><CharCode>EUR</CharCode><Nominal>1</Nominal><Value>100,0</Value></Valute>"
                + "<Valute><CharCode>USD</CharCode><Nominal>1</Nominal><Value>90,0</Value></Valute>"
                + "<Valute><CharCode>KZT</CharCode><Nominal>100</Nominal><Value>20,0</Value></Valute></ValCurs>");
        activity.findViewById(R.id.refreshView).performClick();
        // The loading view must show at once, before settle lets the fetch finish.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        settle();
        // the ECB comes first; the bank's roubles are turned into units per euro
        assertEquals("USD 1.2", row(1));
        // USD 1.2 and GBP 0.8 are the first feed's values; the bank's would give USD 100 / 90 ≈
        // 1.11.
        assertEquals("GBP 0.8", row(2));
        // the ticker reads the same rates as the rows
        assertEquals("EUR/USD = 1.2", ((TextView) ((TextSwitcher) activity.findViewById(R.id.rate_ticker)).getCurrentView()).getText());
        final CurrencyDataSource.CurrencyDataResult[] delivered = new CurrencyDataSource.CurrencyDataResult[1];
        // The assertions right after registering rely on the bus handing the latest result to a
        // new listener at once; the one-element array lets the lambda store it.
        EventBusHolder.get().getBus().register((CurrencyDataSource.CurrencyDataListener) result -> delivered[0] = result);
        // From the bank, EUR costs 100 roubles, so RUB is 100 per euro; KZT at 20 roubles per 100
        // units is 0.2 rouble each, so 100 / 0.2 = 500 per euro. CZK is in neither feed and keeps
        // its cached 25.
        assertEquals(0, delivered[0].getCurrency("KZT").getRate().compareTo(new java.math.BigDecimal(500)));
        assertEquals(0, delivered[0].getCurrency("RUB").getRate().compareTo(new java.math.BigDecimal(100)));
        assertEquals(0, delivered[0].getCurrency("CZK").getRate().compareTo(new java.math.BigDecimal(25)));
    }

    @Test
    public void refreshWithoutNetworkSaysSoAndKeepsTheRates() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen find no connection, so the refresh fails before
        // any fetch.
        shadowOf(manager).setActiveNetworkInfo(null);
        activity.findViewById(R.id.refreshView).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        // After the failed refresh the loading view is INVISIBLE, not GONE, and the USD row still
        // shows the cached 1.1.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        assertEquals("USD 1.1", row(1));
    }

    @Test
    public void tickerCyclesThePairsAndTheCountryLine() throws Exception {
        TextSwitcher ticker = activity.findViewById(R.id.rate_ticker);
        Set<String> seen = new HashSet<>();
        // 14 rounds of 3 s looper time, about 42 s, lets the ticker switch many times; both
        // children of the switcher are read each round, not only the one shown.
        for (int i = 0; i < 14; i++) {
            for (int c = 0; c < ticker.getChildCount(); c++) {
                seen.add(((TextView) ticker.getChildAt(c)).getText().toString());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        assertTrue(seen.toString(), seen.contains("EUR/USD = 1.1"));
        // USD/GBP is 0.9 / 1.1 ≈ 0.818, shown as 0.82, so the ticker also pairs currencies other
        // than the base.
        assertTrue(seen.toString(), seen.contains("USD/GBP = 0.82"));
        assertTrue(seen.toString(), seen.contains(activity.getString(R.string.textAllRatesFrom, "Slovakia")));
    }

    @Test
    public void rowTapOpensTheGraphAndLongPressPicksAnotherCurrency() throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A tap on the code opens the graph for that row's currency, while the stored source stays
        // the first row's EUR.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.currencyCode).performClick();
        Intent graph = shadowOf(activity).getNextStartedActivity();
        assertEquals(GraphActivity.class.getName(), graph.getComponent().getClassName());
        assertEquals("USD", graph.getStringExtra("EXTRA_CURRENCY_CODE"));
        assertEquals("EUR", CurrencyPrefs.loadSourceCode());

        // A long press on the same row asks CurrencyListActivity, in select-only mode, for a
        // currency, with request code 3.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CurrencyListActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(3, pick.requestCode);
        assertTrue(pick.intent.getBooleanExtra("EXTRA_ONLY_SELECT", false));
        // Button id 1 names the second row, where CZK replaces USD.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_CURRENCY_BUTTON_ID", 1).putExtra("EXTRA_CURRENCY_SELECTED", "CZK"));
        settle();
        assertEquals("CZK", CurrencyPrefs.getCurrencyCodeAt(101));
        // the other rows stay, also after a relaunch
        for (int i = 0; i < 2; i++) {
            assertEquals("CZK 25", row(1));
            assertEquals("GBP 0.9", row(2));
            activity = Robolectric.buildActivity(ConvertActivity.class).setup().get();
            settle();
        }
    }

    @Test
    public void calculatorGetsTheValueAndItsResultComesBack() throws Exception {
        activity.findViewById(R.id.openCalculator).performClick();
        ShadowActivity.IntentForResult calculator = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CalculatorActivity.class.getName(), calculator.intent.getComponent().getClassName());
        // The calculator gets the current amount as the string extra "value"; its answer comes
        // back as the result intent's action string, here 20.
        assertEquals("1", calculator.intent.getStringExtra("value"));
        shadowOf(activity).receiveResult(calculator.intent, Activity.RESULT_OK, new Intent("20"));
        settle();
        assertEquals("EUR 20", row(0));
        // EUR 20 converts to USD 20 × 1.1 = 22.
        assertEquals("USD 22", row(1));
    }

    /**
     * Runs a drawer item as if tapped and returns the next plain start it caused, taking it off
     * the shadow's queue.
     */
    private Intent select(int item) {
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(item, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerOpensItsScreensAndTakesBackTheSettings() throws Exception {
        activity.findViewById(R.id.open_navigation_drawer).performClick();
        assertEquals(AboutActivity.class.getName(), select(R.id.menu_about).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), select(R.id.menu_email).getComponent().getClassName());
        assertEquals(CurrencyListActivity.class.getName(), select(R.id.menu_currency_list).getComponent().getClassName());
        // The upgrade item starts an intent whose data string is a store URI for another package,
        // not a screen class in this app.
        assertEquals("market://details?id=sk.dorvaro.ccalcpluss", select(R.id.menu_upgrade).getDataString());
        // Debug settings start no activity; they show a dialog instead.
        select(R.id.menu_debug_settings);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.open_navigation_drawer).performClick();
        NavigationView drawer = activity.findViewById(R.id.navigationView);
        drawer.getMenu().performIdentifierAction(R.id.menu_settings, 0);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Settings is started for a result with request code 1, unlike the plain starts above.
        assertEquals(1, settings.requestCode);
        // The new count is put in prefs before the result arrives; the result's flag makes the
        // screen apply it, so the list ends with two items.
        CurrencyPrefs.setCurrenciesOnScreen(2);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_CHANGE_CURRENCIES_COUNT_ON_SCREEN", true));
        settle();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void firstOpenOnALargePhoneFitsTheRowCountToTheScreenOnce() {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The number of whole item heights that fit in the list, e.g. a 600 px list with 56 px
        // items gives 10, stored as min(8, 10) = 8.
        int fitting = list.getHeight() / activity.getResources().getDimensionPixelSize(R.dimen.currency_item_height);
        assertEquals(Math.min(8, fitting), CurrencyPrefs.getCurrenciesOnScreen("4"));
        // The first-open flag is cleared, so the fitting happens only once.
        assertTrue(!CurrencyPrefs.isFirstAppOpen());
    }
}
