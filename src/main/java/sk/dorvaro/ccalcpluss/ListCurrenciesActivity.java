/*
 * Shows the stored currencies in a list and refreshes their exchange rates from web sources on a
 * background thread. startUpdate shows a progress dialog and runs updateCurrencies off the UI
 * thread. That method gathers rates through fetchRates, writes them to DB, fetches rates missing
 * from the bulk sources one code at a time, and builds a text report that becomes a status-bar
 * notification. The handler brings results back to the UI thread: UPDATE_MESSAGE reloads the list
 * through refreshList, and NETWORK_PROBLEM_MESSAGE shows a toast. The base currency is kept in
 * Prefs as "CODE;rate" and is read and written by the static helpers.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.adapter.ListCurrenciesAdapter;
import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.helper.AndroidSaxFeedParser;
import sk.dorvaro.ccalcpluss.helper.Constants;
import sk.dorvaro.ccalcpluss.helper.CurrenciesGetter;
import sk.dorvaro.ccalcpluss.helper.Parser;
import sk.dorvaro.ccalcpluss.helper.Prefs;
import sk.dorvaro.ccalcpluss.helper.SingletonFunctionality;
import sk.dorvaro.ccalcpluss.listener.OnClickListener;
import sk.dorvaro.ccalcpluss.ojects.Currency;

public class ListCurrenciesActivity extends ListActivity implements View.OnKeyListener {
    private static final String TAG = "ListCurrenciesActivity";

    /**
     * Id used with showDialog, onCreateDialog and dismissDialog for the progress spinner shown
     * during an update.
     */
    private static final int PROGRESS_DIALOG = 1;
    /**
     * These two values travel in Message.arg1, not Message.what, because the handler switches on
     * arg1.
     */
    private static final int NETWORK_PROBLEM_MESSAGE = 10;
    private static final int UPDATE_MESSAGE = 101;

    /**
     * Negative ids for the context menu items, matched in onContextItemSelected.
     */
    private static final int MENU_EDIT = -1;
    private static final int MENU_SET_BASE = -2;
    private static final int MENU_DELETE = -3;

    /**
     * The list last loaded by refreshList, which backs the adapter; storeWebCurrency appends to it
     * on the UI thread.
     */
    private List currencies;
    private SingletonFunctionality functionality;
    private ListCurrenciesAdapter adapter;
    /**
     * One listener shared by every dialog here, so the mode, payload and finish-on-close flag set
     * on it stay set for later dialogs.
     */
    private OnClickListener dialogListener = new OnClickListener(this);

    /**
     * The handler is created with the activity on the UI thread, so messages sent from the update
     * thread are handled there; arg1 values other than the two cases are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case (NETWORK_PROBLEM_MESSAGE):
                    Toast.makeText(ListCurrenciesActivity.this, ListCurrenciesActivity.this.getString(R.string.network_problems), 1000).show();
                    break;
                case (UPDATE_MESSAGE):
                    refreshList();
                    break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, so this check comes first.
        if (Prefs.isFullscreen(this)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.currencies_list);
        // update intents start the update right away
        Intent i = getIntent();
        // Each of the four update actions starts an update. setIntent(null) clears the intent, so
        // a later getIntent() here no longer sees an update action.
        if (i != null && "sk.dorvaro.ccalc.intent.action.UPDATE".equals(i.getAction())) {
            setIntent(null);
            // startUpdate assigns functionality itself, so it can run before the assignment
            // further down.
            this.startUpdate();
        } else if(i != null && "sk.dorvaro.ccalc.intent.action.UPDATE_FAKE".equals(i.getAction())){
            setIntent(null);
            this.startUpdate();
        } else if(i != null && "sk.dorvaro.ccalc.intent.action.UPDATE_INITIAL".equals(i.getAction())){
            setIntent(null);
            this.startUpdate();
        } else if(i != null && "sk.dorvaro.ccalc.intent.action.UPDATE_FAKE_INITIAL".equals(i.getAction())){
            setIntent(null);
            this.startUpdate();
            // For UPDATE_FAKE_INITIAL the activity finishes right after the update thread starts;
            // the thread keeps running and uses this activity.
            finish();
        }
        this.getListView().setOnKeyListener(this);
        functionality = SingletonFunctionality.getInstance(this);
        getListView().setBackgroundResource(R.drawable.alternate_back);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(this, EditActivity.class);
        // The position is resolved through the adapter, which holds only the matching rows while a
        // text filter is active.
        i.putExtra("CURR", adapter.getCurrency(position).getCode());
        startActivity(i);
    }

    /**
     * Runs on the update thread. It returns null when no rates were fetched, an empty map when
     * there is nothing to report, and otherwise a map whose "message" holds the report;
     * "web_currencies" is added when some fetched codes have no row in the DB. When finish is
     * true, the activity ends after the writes.
     */
    private HashMap updateCurrencies(boolean finish) {
        HashMap<String, Object> result = new HashMap<String, Object>();

        String message = "";
        HashMap<String, sk.dorvaro.ccalcpluss.helper.Currency> web_currencies = new HashMap<String, sk.dorvaro.ccalcpluss.helper.Currency>();

        // fetchRates may return a new map, an empty map or null (from the stored-currency path),
        // so the check below covers all three.
        web_currencies = fetchRates(web_currencies);
        if (web_currencies != null && web_currencies.size() != 0) {
            long today = new Date().getTime();
            // The preference has the form "CODE;rate", so "USD;1.25" gives base "USD" and rate
            // 1.25; both parts must be present and the second must be numeric.
            String[] baseCurrency = getBaseCurrencyCode(this, false).split(";");
            String base = baseCurrency[0];
            Double rate = Double.valueOf(baseCurrency[1]);

            functionality = SingletonFunctionality.getInstance(this);

            // This load only decides between the update path and the first-run path; the loop
            // below works on a second load.
            final List db_currencies = DB.loadCurrencies(this, false, true);
            if (db_currencies != null && db_currencies.size() != 0) {

                List<Currency> currencies = DB.loadCurrencies(this, false, true);
                java.util.Vector not_updated = new java.util.Vector();
                java.util.HashMap not_present = new java.util.HashMap();
                java.util.Vector disables_currencies = new java.util.Vector();
                // first try to update existing currencies (if present despite of being disabled)
                for (Currency currency : currencies) {
                    String key = currency.getCode();
                    boolean is_custom = currency.isCustom();
                    boolean is_enabled = currency.isActive();

                    if (!is_custom) {
                        sk.dorvaro.ccalcpluss.helper.Currency new_currency = web_currencies.get(key);

                        if (new_currency != null) {
                            boolean result_update = updateWebCurrency(new_currency, is_custom, is_enabled, today);
                            if (result_update) {
                                web_currencies.remove(key);
                            } else {
                                not_updated.add(key);
                            }
                        } else {
                            not_present.put(key, new boolean[]{is_custom, is_enabled});
                        }

                    } else {
                        disables_currencies.add(key);
                        web_currencies.remove(key);
                    }
                }
                // EUR is taken out of the one-by-one fetch because it is the reference currency,
                // always stored at 1.0.
                not_present.remove("EUR");
                if (not_present.size() > 0) {    // missing currencies fetching started
                    // Missing codes are fetched one at a time only when these Prefs flags allow
                    // it. Only the codes that still fail go into the report; otherwise every
                    // missing code is reported.
                    if (Prefs.isRssWebUpdateEnabled(this) && (Prefs.isEcbWebUpdateEnabled(this)
                            || Prefs.isAdditionalWebUpdateEnabled(this))) {
                        Vector result_vector;
                        result_vector = fetchMissingCurrencies(not_present, base, rate, today);
                        if (result_vector.size() > 0) {
                            message += buildReport(result_vector.iterator(), result_vector.size(), getString(R.string.report_not_found), false) + "\n";
                        }
                    } else if(not_present.size() > 0){
                        message += buildReport(not_present.keySet().iterator(), not_present.size(), getString(R.string.report_not_found), false) + "\n";
                    }
                }

                // Each report section ends with "\n", and one more "\n" goes before the next
                // section, so sections are separated by a blank line.
                if (not_updated.size() > 0) {
                    if (!message.equals("")) {
                        message += "\n";
                    }
                    message += buildReport(not_updated.iterator(), not_updated.size(), getString(R.string.report_not_updated_error), false) + "\n";
                }
                // Custom codes are reported only when Prefs.isDontWarnEnabled returns true.
                if (disables_currencies.size() > 0 && Prefs.isDontWarnEnabled(this)) {
                    if (!message.equals("")) {
                        message += "\n";
                    }
                    message += buildReport(disables_currencies.iterator(), disables_currencies.size(), getString(R.string.report_not_updated_disable), false) + "\n";
                }
                if (web_currencies.size() > 0) {
                    if (!message.equals("")) {
                        message += "\n";
                    }
                    // Codes still left in web_currencies were fetched but have no DB row; true
                    // passes queral_for_customs to buildReport.
                    message += buildReport(web_currencies.keySet().iterator(), web_currencies.size(), getString(R.string.report_not_in_db), true) + "\n";
                }

                if (!"".equals(message)) {
                    // The shared dialog listener is told not to finish the activity when a report
                    // dialog is closed.
                    dialogListener.setFinishOnClose(false);
                    if (web_currencies.size() > 0) {
                        result.put("message", message);
                        result.put("web_currencies", web_currencies);
                    } else {
                        result.put("message", message);
                    }
                }
            } else {    // no currencies stored yet: add EUR and store everything fetched
                // First run with an empty DB: EUR is added at value 1 and every fetched currency
                // is stored through storeWebCurrency, which also posts list refreshes.
                web_currencies.put("EUR", (new sk.dorvaro.ccalcpluss.helper.Currency("EUR", getString(R.string.ceur), 1.0D, 1.0D)));
                for (String key : web_currencies.keySet()) {
                    storeWebCurrency(web_currencies.get(key), today);
                }
            }
            // store the base currency with its current rate
            if (!"EUR".equals(base)) {
                // The base is saved again with the inverse value now in the DB, so the stored rate
                // follows the fresh data. The result of DB.getCurrency is used directly, so the
                // base code must have a row.
                Currency base_currency = DB.getCurrency(this, base);
                setBaseCurrency(this, base_currency.getCode(), base_currency.getIvalue().doubleValue() + "");
            }
            if (finish) {
                finish();
            }
        } else {
            // A null result tells startUpdate that nothing was fetched; it still passes it to
            // setRates but shows no notification.
            result = null;
            Log.e("sk.example.ccalc", "There are no currencies parsed! Something must have gone wrong...");
        }
        return result;
    }

    /**
     * Fetches each missing code on its own with AndroidSaxFeedParser and writes it with the flags
     * kept in not_present. It returns the codes that threw a RuntimeException or came back without
     * value or ivalue; updateCurrencies reports them as not found.
     */
    private Vector fetchMissingCurrencies(HashMap not_present, String base, Double rate, long
            today) {
        String code;
        sk.dorvaro.ccalcpluss.helper.Currency updated_currency = null;
        Vector failed = new Vector();

        if (functionality == null) {
            functionality = SingletonFunctionality.getInstance(this);
        }
        AndroidSaxFeedParser new_parser = new AndroidSaxFeedParser();
        for (Object o : not_present.keySet()) {
            code = (String) o;
            try {
                if (!"EUR".equals(code)) {
                    updated_currency = new_parser.fetchCurrency(code);
                }
            } catch (RuntimeException e) {
                failed.add(code);
                continue;
            }

            if (updated_currency.ivalue != null && updated_currency.value != null) {

                // The value is rounded through multiplyToPlainString (multiplied by 1 and 1) and
                // parsed back. ivalue is then recomputed as its reciprocal, so a value of 0.8
                // gives an ivalue of 1.25.
                updated_currency.value = Double.valueOf(functionality.
                        multiplyToPlainString(updated_currency.value, 1D, 1D));
                updated_currency.ivalue = 1 / updated_currency.value;

                // Index 0 of the stored flag array is the custom flag and index 1 is the enabled
                // flag, as put by updateCurrencies.
                updateWebCurrency(updated_currency, ((boolean[]) not_present.get(code))[0], ((boolean[]) not_present.get(code))[1], today);

            } else {
                failed.add(code);
            }
        }
        return failed;
    }

    /**
     * Two modes, chosen by Prefs.isParentWebUpdates. When it is off, a single sample page from
     * CurrenciesGetter is parsed. When it is on, the maps from each enabled source are merged in
     * order, and a later put overwrites an earlier entry with the same code.
     */
    private HashMap fetchRates(HashMap web_currencies) {
        CurrenciesGetter cGetter = new CurrenciesGetter(this);
        Parser newParser = new Parser();
        if (!Prefs.isParentWebUpdates(this)) {
            String sample = cGetter.getSampleHtml();
            if (!"".equals(sample)) {
                // parseRates receives the map to fill and its result replaces it.
                web_currencies = newParser.parseRates(sample, 1, web_currencies);
            }
        } else {

            web_currencies = new HashMap();
            if(Prefs.isYahooWebUpdateEnabled(this)){

                HashMap yahoo_currencies = newParser.fetchYahooRates(this);
                Log.i("sk.example.ccalc", "yahoo done: " + yahoo_currencies.size() + " currencies");

                for (String key : (java.util.Set<String>) yahoo_currencies.keySet()) {
                    web_currencies.put(key, yahoo_currencies.get(key));
                }
            }

            if (Prefs.isAdditionalWebUpdateEnabled(this)) {
                HashMap additionall_currencies;
                additionall_currencies = newParser.fetchXRates();
                Log.i("sk.example.ccalc", "rates done: " + additionall_currencies.size() + " currencies");
                for (String key : (java.util.Set<String>) additionall_currencies.keySet()) {
                    web_currencies.put(key, (additionall_currencies.get(key)));
                }
            }
            if (Prefs.isEcbWebUpdateEnabled(this)) {
                String xml = cGetter.getRates(1);

                if (!"".equals(xml)) {
                    // "network.problems" is the marker getRates returns on failure. With nothing
                    // collected so far, a toast is posted 50 ms later and an empty map goes back,
                    // which updateCurrencies treats as a failed update. Otherwise the sources
                    // already merged are returned early, without the EUR entry added at the end.
                    if ("network.problems".equals(xml)) {
                        if(web_currencies == null || web_currencies.size()==0){
                            Message m = Message.obtain();
                            m.arg1 = NETWORK_PROBLEM_MESSAGE;
                            handler.sendMessageDelayed(m, 50);
                            web_currencies = new HashMap();
                            return web_currencies;
                        }
                        else{
                            return web_currencies;
                        }
                    }

                    HashMap ecb_currencies;
                    ecb_currencies = newParser.parseRates(xml, 1, web_currencies);
                    Log.i("sk.example.ccalc", "ecb done: " + ecb_currencies.size() + " currencies");
                    for (String key : (java.util.Set<String>) ecb_currencies.keySet()) {
                        web_currencies.put(key, ecb_currencies.get(key));
                    }
                }
            }
	        // When only the per-currency flag is on, the map is replaced by a one-by-one fetch of
	        // the stored codes, and anything merged above is dropped.
	        if(!Prefs.isEcbWebUpdateEnabled(this) && !Prefs.isAdditionalWebUpdateEnabled(this) && Prefs.isRssWebUpdateEnabled(this)){
                web_currencies = loadStoredCurrencies();
            }
            // EUR at 1.0 is added only to a non-empty map, so an empty or null result still makes
            // updateCurrencies report failure.
            if (web_currencies != null && !(web_currencies.size() <= 0)) {
                web_currencies.put("EUR", new sk.dorvaro.ccalcpluss.helper.Currency("EUR", getString(R.string.ceur), 1.0D, 1.0D));
            }
        }

        return web_currencies;
    }

    /**
     * Returns null when the DB holds no currencies. Otherwise it returns a map holding only the
     * codes whose single fetch succeeded; a code that throws a RuntimeException is skipped without
     * a trace.
     */
    private HashMap loadStoredCurrencies(){
        List<Currency> currencies = DB.loadCurrencies(this, false, false);
        HashMap web_currencies = null;
        sk.dorvaro.ccalcpluss.helper.Currency updated_currency = null;

        if (currencies != null && currencies.size() != 0) {
            String code;
            web_currencies = new HashMap();
            AndroidSaxFeedParser new_parser = new AndroidSaxFeedParser();
            for (Currency db_cu : currencies) {
	            code = db_cu.getCode();

                // fetch each stored non-custom currency except EUR on its own
                if (!db_cu.isCustom() && !code.equals("EUR")) {
                    try {
                        updated_currency = new_parser.fetchCurrency(code);
                        Log.i("sk.example.ccalc", updated_currency.code + "|" + updated_currency.name + "|" + updated_currency.value + "|" + updated_currency.ivalue);
                        web_currencies.put(code, updated_currency);
                    } catch (RuntimeException e) {
                    }
                }
            }
        }
        return web_currencies;
    }

    // help build report about updated currenices
    private String buildReport(java.util.Iterator iterator,
                               int total, String str_end_report, boolean queral_for_customs) {
        // Builds "N <word> (A, B) <is/are not> <ending>". For example, total 2 with USD and GBP
        // gives "2 " + report_currencies2to4 + " (USD, GBP) " + report_are_not + " " + the ending.
        String currencies = "";
        String part2 = "";
        String str_is_are = "";
        // The noun form depends on the count: 1 takes the singular, 2 to 4 take their own form,
        // and 0 or 5 and above take report_currencies, so 3 picks report_currencies2to4.
        if (total == 1) {
            part2 = getString(R.string.report_currency);
            str_is_are = getString(R.string.report_is_not);
        } else if (total > 1 && total < 5) {
            part2 = getString(R.string.report_currencies2to4);
            str_is_are = getString(R.string.report_are_not);
        } else {
            part2 = getString(R.string.report_currencies);
            str_is_are = getString(R.string.report_are_not);
        }
        // This flag only re-picks the verb, singular for 1 and plural otherwise; the noun chosen
        // above stays.
        if (queral_for_customs) {
            if (total == 1) {
                str_is_are = getString(R.string.report_is_not);
            } else {
                str_is_are = getString(R.string.report_are_not);
            }
        }
        // The do-while calls next() before any check, so the iterator must hold at least one
        // element; an empty one throws NoSuchElementException. Every caller checks size > 0 first.
        do {
            currencies += (iterator.next()) + ", ";
        } while (iterator.hasNext());
        // Drops the trailing ", ", so "USD, GBP, " becomes "USD, GBP".
        currencies = currencies.substring(0, currencies.length() - 2);
        return (total + " " + part2 + " (" + currencies + ") " + str_is_are + " " + str_end_report);
    }

    /**
     * Store fetched Web Currency into DB
     */
    public void storeWebCurrency(sk.dorvaro.ccalcpluss.helper.Currency curr, long date) {
        // A zero rate is skipped. The row is also appended to the in-memory list, if one is
        // loaded, on the UI thread that reads it. A refresh is posted because this runs off the UI
        // thread.
        if (curr.value != 0.00D) {
            // Saved as non-custom and active with the given timestamp; new BigDecimal(double)
            // keeps the exact binary value of the double.
            final Currency currency = new Currency(curr.code, getLocalizedName(curr.code, curr.name), new BigDecimal(curr.value), new BigDecimal(curr.ivalue), false, true, date);
            DB.insertCurrency(this, currency);
            Prefs.setLastUpdate(this, date);
            runOnUiThread(new Runnable() {
                public void run() {
                    if (currencies != null) {
                        currencies.add(currency);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            Message m = Message.obtain();
            m.arg1 = UPDATE_MESSAGE;
            handler.sendMessage(m);
        }
    }

    /**
     * Update fetched Web Currency into DB
     */
    public boolean updateWebCurrency(sk.dorvaro.ccalcpluss.helper.Currency curr, boolean is_custom, boolean enable, long date) {
        // A zero value is skipped without writing, and the method returns true in every case, so
        // the caller in updateCurrencies always takes its success branch.
        if (curr.value != 0.00D) {
            Currency currency = new Currency(curr.code, getLocalizedName(curr.code, curr.name), new BigDecimal(curr.value), new BigDecimal(curr.ivalue), is_custom, enable, date);
            DB.insertCurrency(this, currency);
            Prefs.setLastUpdate(this, date);
        }
        return true;
    }

    private String getLocalizedName(String code, String name) {
        if (functionality == null) {
            functionality = SingletonFunctionality.getInstance(this);
        }
        // A name from the currency-name map in SingletonFunctionality, keyed by code, wins; the
        // fetched name is used only when the map has none.
        String translated_name = (String) functionality.getCurrencyNames().get(code);
        return (translated_name == null ? name : translated_name);
    }

    /**
     * Shows message dialog with one button
     */
    public void showMessageDialog(
            String title, String message, String button, ListCurrenciesActivity dialogBrowser) {
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogBrowser);
        // The positive button goes to the dialogListener of the passed activity, so its current
        // mode and payload decide what a click does.
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(button, dialogBrowser.dialogListener).show();
    }

    /**
     * Shows confirm dialog with two buttons (cancel and confirm) and custom user's message keeper
     *
     * @param title        - dialog title
     * @param message      - dialog content
     * @param button       - confirm button name
     * @param sec_button   - cancel button name
     * @param dialogBrowser, ListCurrenciesActivity - activity of containing dialog
     * @param payload      - custom user message keeper
     */
    public void showConfirmDialog(String title, String message, String button, String sec_button,
                                  ListCurrenciesActivity dialogBrowser, Object payload) {
        // MODE_DELETE and the payload are set on the shared listener, so they stay set for any later
        // dialog that uses it.
        dialogListener.setMode(OnClickListener.MODE_DELETE);
        dialogListener.setPayload(payload);
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogBrowser);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, dialogBrowser.dialogListener)
                .setNegativeButton(sec_button, dialogListener)
                .setNeutralButton(getString(R.string.fake_file), dialogBrowser.dialogListener)
                .show();
    }

    /*
    * pomocna funkcia ktora vrati code basecurrencie ulozenej v nastaveniach
    * codeOnly urci, ci chcem vratit vsetok info o mene alebo iba cislni kod
    */
    public static String getBaseCurrencyCode(Context context, boolean codeOnly) {
        // The value is stored as "CODE;rate". With codeOnly only the code comes back, so "USD;1.25"
        // gives "USD".
        String baseCurrency = Prefs.getBaseCurrency(context);
        if (codeOnly) {
            return baseCurrency.split(";")[0];
        } else {
            // Without codeOnly, callers split the pair themselves, as updateCurrencies does.
            return baseCurrency;
        }
    }

    /**
     * ulozi mynu do nastavnie Aplikacie
     * a zaroven "ok" vrati ako boolean, ale hlavne ify to nepotrebuju.
     */
    public static boolean setBaseCurrency(Context context, String code, String ivalue) {
        // EUR is always stored with rate 1.0 whatever ivalue is passed; ("USD", "1.25") stores
        // "USD;1.25". The method returns true in every case.
        if (code.equals("EUR")) {
            Prefs.setBaseCurrency(context, code + ";" + "1.0");
        } else  {
            Prefs.setBaseCurrency(context, code + ";" + ivalue);
        }
        return true;
    }

    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.setIndeterminate(true);
                // The spinner is cancelable, so it may already be gone when startUpdate dismisses
                // it; that call is wrapped in a try for this reason.
                progressDialog.setCancelable(true);
                return progressDialog;
        }
        return null;
    }

    public void startUpdate() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connectivity is checked only when web updates are on, since the sample-page path in
        // fetchRates runs without a network.
        if (connManager.getActiveNetworkInfo() == null && Prefs.isParentWebUpdates(this)) {   // checks the status of the Internet connection
            Toast.makeText(this, getString(R.string.network_off), 1000).show();
        } else {
            functionality = SingletonFunctionality.getInstance(this);
            // Orientation stays fixed while the update thread uses this activity and its managed
            // dialog, so a rotation does not recreate it in the meantime; it is set back to the
            // sensor when the thread ends.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);    // locks the rotation of the screen
            showDialog(PROGRESS_DIALOG);
            new Thread(new Runnable() {
                public void run() {
                    // The whole update runs here on a worker thread. setRates receives the result
                    // even when it is null.
                    HashMap result = updateCurrencies(false);
                    functionality.setRates(result);
                    if (result != null && result.containsKey("message")) {
                        showUpdateNotification((String) result.get("message"));
                    }
                    try {
                        dismissDialog(PROGRESS_DIALOG);
                    } catch (Exception e) {
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    Message m = Message.obtain();
                    m.arg1 = UPDATE_MESSAGE;
                    // After the writes, UPDATE_MESSAGE makes the handler reload the list on the UI
                    // thread.
                    handler.sendMessage(m);
                }
            }).start();
        }
    }

    protected void showUpdateNotification(String message) {
        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens IncomingMessageView.
        Intent notifyIntent = new Intent(this, IncomingMessageView.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notifyIntent, 0);

        CharSequence text = getString(R.string.imcoming_message_ticker_text, message);
        Notification notification = new Notification(R.drawable.notif, text, System.currentTimeMillis());

        notification.setLatestEventInfo(
                this,
                getString(R.string.update_report),
                message,
                contentIntent
        );
        
        if (Prefs.isVibrateUpdateEnabled(this)) {
            // The pattern alternates wait and vibrate times in milliseconds: wait 100, vibrate
            // 250, pause 100, vibrate 500.
            notification.vibrate = new long[]{100, 250, 100, 500};
        }

        // The ticker string's resource id serves as the notification id, so each new report
        // replaces the previous one.
        mNM.notify(R.string.imcoming_message_ticker_text, notification);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        // The list is reloaded and the buttons are bound on every start, so changes made in
        // EditActivity show up on return.
        refreshList();
        bindButtons();
        // The title is the curr_list string, the base currency code and a closing parenthesis.
        setTitle(getResources().getString(R.string.curr_list) + " " + ListCurrenciesActivity.getBaseCurrencyCode(this, true) + ")");
        Constants.onActivityStart(this);
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Acts on release of the search key only and consumes it. It shows the soft keyboard over
        // the list, so typing feeds the text filter enabled in refreshList.
        if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP) {
            InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(getListView(), 0);
            return true;
        }
        return false;
    }

    private void bindButtons() {
        findViewById(R.id.b_new).setOnClickListener(buttonListener);
        findViewById(R.id.b_update).setOnClickListener(buttonListener);
        findViewById(R.id.b_search).setOnClickListener(buttonListener);
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.b_new: {
                    Intent i = new Intent(ListCurrenciesActivity.this, EditActivity.class);
                    startActivity(i);
                    break;
                }
                case R.id.b_update: {
                    startUpdate();
                    break;
                }
                case R.id.b_search: {
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(getListView(), 0);
                    break;
                }
            }
        }
    };

    private void refreshList() {
        // The first visible row is read before the adapter is replaced, so the scroll position can
        // be restored afterwards.
        final int topPosition = getListView().getFirstVisiblePosition();
        // Every call builds a new adapter from a fresh DB load, which replaces the list and
        // adapter that storeWebCurrency appends to.
        currencies = DB.loadCurrencies(this, false, true);
        adapter = new ListCurrenciesAdapter(this, R.layout.list_item, currencies, R.layout.list_item    );
        adapter.notifyDataSetChanged();
        getListView().setTextFilterEnabled(true);
        setListAdapter(adapter);
        try {
            // Any exception from restoring the position is ignored.
            getListView().setSelectionFromTop(topPosition, 0);
        } catch (Exception e) {
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is cleared first, so only these three items appear.
        menu.clear();
        menu.add(0, MENU_EDIT, 0, R.string.edit);
        menu.add(0, MENU_SET_BASE, 0, R.string.set_base);
        menu.add(0, MENU_DELETE, 0, R.string.delete);
    }

    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The row is the adapter's: after a search it holds only the matching currencies.
        final Currency currency = adapter.getCurrency(info.position);
        switch (item.getItemId()) {
            case MENU_EDIT: {
                Intent i = new Intent(this, EditActivity.class);
                i.putExtra("CURR", currency.getCode());
                startActivity(i);
                break;
            }
            case MENU_SET_BASE: {
                try {
                    // The currency's ivalue, as a plain string, becomes the rate stored with the
                    // new base; the title and the list are then rebuilt.
                    setBaseCurrency(this, currency.getCode(), currency.getIvalue().toPlainString());
                    setTitle(getResources().getString(R.string.curr_list) + " " + ListCurrenciesActivity.getBaseCurrencyCode(this, true) + ")");
                    refreshList();
                } catch (Exception e) {
                    Toast.makeText(ListCurrenciesActivity.this, R.string.error, Toast.LENGTH_LONG).show();
                    Log.e("sk.example.ccalc", "unknown error during setting of base currency: ", e);
                }
                break;
            }
            case MENU_DELETE: {
                // The base currency cannot be deleted; the item does nothing for it.
                if (!getBaseCurrencyCode(this, true).equals(currency.getCode())) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(getString(R.string.delete) + "?");
                    dialog.setMessage(getString(R.string.delete) + "?");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // The list is reloaded whether or not a row was deleted; the toast
                            // shows only when the DB reports at least one deleted row.
                            int number = DB.deleteCurrency(ListCurrenciesActivity.this, currency.getCode());
                            if (number > 0) {
                                Toast.makeText(ListCurrenciesActivity.this, ListCurrenciesActivity.this.getString(R.string.curr_deleted), Toast.LENGTH_LONG).show();
                            }
                            refreshList();
                        }
                    });
                    dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                }
                break;
            }
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }
    
    @SuppressWarnings("unused")
    private static String readAsset(String assetname, Activity act) {
        String str = null;
        BufferedReader reader = null;
        try {
            InputStream in = act.getAssets().open(assetname);
            reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder source = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                source.append(line).append('\n');
            }
            str = source.toString();
        } catch (IOException e) {
            str = "";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return str;
    }
}
