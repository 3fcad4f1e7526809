/*
 * Plots the exchange-rate history between a source and a target currency on a line chart, with
 * pickers for both currencies and for the interval in days. onCreate reads the source and interval
 * from CurrencyPrefs and takes the target from saved state, the intent extra or "USD". It then
 * starts a history load if online and registers on the event bus. The pickers are built only
 * later, in onDataLoaded, and rebuilt by swapCurrencies. Currency and interval changes go through
 * loadHistory into setChartData, and swaps go straight to setChartData. Each chart entry's x value
 * is a whole number of days since the epoch and its y value is the rate.
 */
package sk.dorvaro.ccalc;

import core.CurrencyDataSource;
import core.CurrencyPrefs;
import core.EventBusHolder;

import history.ChartDataMapper;
import history.HistoryCallback;
import history.HistoryLoader;
import history.HistoryLoaderImpl;

import utils.FlagLoader;
import utils.NetworkUtils;
import utils.ThemeProvider;

import model.Currency;

import toast.Toaster;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.EventParam;

import errors.StringFormatter;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrolio.foundation.android.ApplicationDelegateBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import adapters.CurrencyAdapter;

public class GraphActivity extends BaseActivity implements CurrencyDataSource.CurrencyDataListener {

    /**
     * Created in onCreate before the first load; every reload goes through it.
     */
    private HistoryLoader historyLoader;

    // Views
    private View loadingView;
    private LineChart chart;

    // State
    private String sourceCode = "";
    /**
     * Upper-case ISO-style codes as compared against Currency.getCode; overwritten in onCreate
     * before any use.
     */
    private String targetCode = "";
    /**
     * False means the next selection event of that spinner is swallowed. Both flags are reset in
     * onCreate and swapCurrencies, the two places after which pickers are (re)built.
     */
    private boolean sourcePending = false;
    private boolean targetPending = false;
    /**
     * The default of 30 applies only until onCreate loads the stored interval.
     */
    private int intervalDays = 30;
    /**
     * The last plotted entries. They stay null until a non-empty load, and swapCurrencies does
     * nothing while they are null.
     */
    private List<Entry> entries;
    /**
     * Null until onDataLoaded; the refresh menu item is enabled only once it is set.
     */
    private CurrencyDataSource.CurrencyDataResult currencyData;
    /**
     * Read from the theme in setupChart and used for the line, circles and value labels in
     * setChartData.
     */
    private int textColor;
    /**
     * Zero means not measured yet; see getViewWidth.
     */
    private float cachedViewWidth;

    /**
     * One listener serves both spinners and tells them apart by the parent's view id.
     */
    private AdapterView.OnItemSelectedListener currencySelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Spinner spinner = findViewById(parent.getId());
            String selectedCurrencyCode = ((Currency) spinner.getSelectedItem()).getCode();
            if (parent.getId() == R.id.spinner_source) {
                if (!sourcePending) {
                    // Ignore the first selection event of the source spinner.
                    sourcePending = true;
                    return;
                }
                // The source is persisted before the equality check, so even a reselection of the
                // current code is saved; the target is never written to prefs and survives only
                // through onSaveInstanceState.
                CurrencyPrefs.saveSourceCode(selectedCurrencyCode);

                if (sourceCode.equals(selectedCurrencyCode)) {
                    return;
                }
                sourceCode = selectedCurrencyCode;
            } else {
                if (!targetPending) {
                    // Ignore the first selection event of the target spinner.
                    targetPending = true;
                    return;
                }
                if (targetCode.equals(selectedCurrencyCode)) {
                    return;
                }
                targetCode = selectedCurrencyCode;
            }
            // Offline, the error dialog appears instead, and dismissing it closes the activity.
            if (NetworkUtils.isOnline(GraphActivity.this)) {
                loadingView.setVisibility(View.VISIBLE);
                loadHistory(sourceCode, targetCode, intervalDays);
            } else {
                showLoadError();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Interval entries are numeric strings parsed to days, e.g. "30" becomes 30. A value equal to
     * intervalDays is ignored. This also swallows the event caused by setupCurrencyPickers
     * preselecting the stored interval.
     */
    private AdapterView.OnItemSelectedListener intervalSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            final int selectedDaysCount = Integer.parseInt((String) parent.getItemAtPosition(position));
            if (intervalDays != selectedDaysCount) {
                ApplicationDelegateBase.getAnalyticsTracker()
                        .track(new AnalyticsEvent("GraphIntervalChange",
                                EventParam.create("interval", selectedDaysCount)));
                CurrencyPrefs.saveInterval(selectedDaysCount);
                intervalDays = selectedDaysCount;
                loadingView.setVisibility(View.VISIBLE);
                if (NetworkUtils.isOnline(GraphActivity.this)) {
                    loadHistory(sourceCode, targetCode, intervalDays);
                } else {
                    showLoadError();
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * The flag is looked up by the code as stored, while the label shows it upper-cased.
     */
    private void bindCurrency(Currency currency, ImageView imageFlag, TextView textCode) {
        FlagLoader.loadFlag(this, imageFlag, currency.getCode());
        textCode.setText(currency.getCode().toUpperCase());
    }

    /**
     * A linear scan that returns the first currency with an exactly equal code, or null when none
     * match.
     */
    private Currency findCurrency(List<Currency> currencies, String code) {
        for (Currency currency : currencies) {
            if (code.equals(currency.getCode())) {
                return currency;
            }
        }
        return null;
    }

    /**
     * The chart's content width in pixels. A zero result (chart not yet laid out) is not cached as
     * final, so the next call measures again.
     */
    private float getViewWidth() {
        if (cachedViewWidth == 0) {
            cachedViewWidth = chart.getViewPortHandler().contentRight() - chart.getViewPortHandler().contentLeft();
        }
        return cachedViewWidth;
    }

    /**
     * Converts the pixel dimension back to dp, because the chart's text-size setters take dp. For
     * example, 24px at density 2 gives 12.
     */
    private float getChartTextSize() {
        return getResources().getDimension(R.dimen.textSizeSmall) / getResources().getDisplayMetrics().density;
    }

    private void setupChart() {
        chart = findViewById(R.id.lineChart);

        int[] colorAttrs = {R.attr.primaryTextDark, R.attr.axisColor, R.attr.gridColor, R.attr.highlightColor};
        // obtainStyledAttributes needs the attribute ids in ascending order, and binarySearch on
        // the same sorted array then finds each attribute's index in the TypedArray.
        Arrays.sort(colorAttrs);
        // Colors come from the theme set in onCreate.
        TypedArray attrs = obtainStyledAttributes(colorAttrs);

        // Black is the fallback for any attribute the current theme does not define.
        textColor = attrs.getColor(Arrays.binarySearch(colorAttrs, R.attr.primaryTextDark), Color.BLACK);
        int axisColor = attrs.getColor(Arrays.binarySearch(colorAttrs, R.attr.axisColor), Color.BLACK);
        int gridColor = attrs.getColor(Arrays.binarySearch(colorAttrs, R.attr.gridColor), Color.BLACK);
        int highlightColor = attrs.getColor(Arrays.binarySearch(colorAttrs, R.attr.highlightColor), Color.BLACK);

        attrs.recycle();

        chart.setDrawGridBackground(false);
        chart.getDescription().setEnabled(false);
        // Per-point value labels are drawn only while no more than 10 points are visible.
        chart.setMaxVisibleValueCount(10);

        chart.setTouchEnabled(true);

        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);

        chart.getLegend().setEnabled(false);

        // An empty text keeps the chart blank while it is cleared during a load.
        chart.setNoDataText("");

        chart.setHardwareAccelerationEnabled(false);

        chart.setExtraOffsets(5, 0, 5, 0);

        // Tapping a point shows a toast with its date and the rate to four decimals, e.g. a y of
        // 1.08456 prints as 1.0846.
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The x value is the number of days since the epoch
                final Date date = new Date(TimeUnit.DAYS.toMillis((long) e.getX()));
                DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
                // The x value is midnight UTC of a day, so formatting in a zone behind UTC would
                // show the previous day.
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                final String message = df.format(date) + ": " + String.format(Locale.getDefault(), "%.4f", e.getY());

                Toaster.show(GraphActivity.this, message);
            }

            @Override
            public void onNothingSelected() {

            }
        });

        XAxis xAxis = chart.getXAxis();
        YAxis yAxisRight = chart.getAxisRight();
        YAxis yAxisLeft = chart.getAxisLeft();

        yAxisRight.setAxisLineColor(highlightColor);
        xAxis.setAxisLineColor(highlightColor);

        float textSize = getChartTextSize();

        yAxisLeft.setTextSize(textSize);
        yAxisRight.setTextSize(textSize);
        xAxis.setTextSize(textSize);

        xAxis.setTextColor(axisColor);
        xAxis.setGridColor(gridColor);
        xAxis.setGridLineWidth(1f);
        yAxisRight.setTextColor(axisColor);
        yAxisRight.setGridColor(gridColor);
        yAxisRight.setGridLineWidth(1f);
        yAxisLeft.setTextColor(axisColor);
        yAxisLeft.setGridColor(gridColor);
        yAxisLeft.setGridLineWidth(1f);
        // Axis labels use the same days-to-millis conversion, formatted as a numeric date without
        // the year, in UTC for the same reason as the toast.
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                final long dayMillis = new Date(TimeUnit.DAYS.toMillis((long) value)).getTime();
                return DateUtils.formatDateTime(GraphActivity.this, dayMillis,
                                                DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_UTC |
                                                DateUtils.FORMAT_NUMERIC_DATE);
            }
        });
        // Labels are at least one day apart, and exactly five are forced across the axis.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(5, true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }


    /**
     * Works with a copy of the currency list, or an empty list before onDataLoaded. Layouts
     * without spinners get static flag-and-code views plus a swap button. Layouts with spinners
     * get a single CurrencyAdapter shared by both pickers.
     */
    private void setupCurrencyPickers() {
        List<Currency> emptyList = Collections.emptyList();
        List<Currency> list =
                new ArrayList<>(currencyData != null ? currencyData.getCurrencyList() : emptyList);
        Spinner spinnerSource = findViewById(R.id.spinner_source);
        Spinner spinnerTarget = findViewById(R.id.spinner_target);
        if (spinnerSource == null || spinnerTarget == null) {
            ImageView imageSourceFlag = findViewById(R.id.source_flag);
            TextView textSourceCode = findViewById(R.id.source_code);
            ImageView imageTargetFlag = findViewById(R.id.target_flag);
            TextView textTargetCode = findViewById(R.id.target_code);

            findViewById(R.id.button_swap_currencies).setOnClickListener(v -> onSwapClicked(v));

            AnalyticsTracker tracker = ApplicationDelegateBase.getAnalyticsTracker();
            Currency sourceCurrency = findCurrency(list, sourceCode);
            // An unknown code is reported under "CC-512" and displayed as EUR; the stored
            // sourceCode itself is left unchanged.
            if (sourceCurrency == null) {
                tracker.reportError("CC-512",
                                    StringFormatter.format("Cannot find currencySource for " + sourceCode, 0));
                sourceCurrency = new Currency.CurrencyBuilder().code("EUR").build();
            }
            bindCurrency(sourceCurrency, imageSourceFlag, textSourceCode);

            Currency targetCurrency = findCurrency(list, targetCode);
            if (targetCurrency == null) {
                tracker.reportError("CC-512",
                                    StringFormatter.format("Cannot find currencyTarget for " + targetCode, 0));
                targetCurrency = new Currency.CurrencyBuilder().code("EUR").build();
            }
            bindCurrency(targetCurrency, imageTargetFlag, textTargetCode);
        } else {
            CurrencyAdapter adapter = new CurrencyAdapter(this, R.layout.currency_spinner_item, R.layout.spinner_dropdown_item, list);
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            setupSpinner(spinnerSource, adapter, list, sourceCode);
            setupSpinner(spinnerTarget, adapter, list, targetCode);
        }

        Spinner spinnerPeriod = findViewById(R.id.spinner_period);

        ArrayAdapter<CharSequence> intervalAdapter =
                ArrayAdapter.createFromResource(this, R.array.graph_intervals, R.layout.spinner_item_main);
        spinnerPeriod.setAdapter(intervalAdapter);
        intervalAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);

        final String[] intervals = getResources().getStringArray(R.array.graph_intervals);

        // Preselects the entry matching intervalDays. If no entry matches, the spinner keeps its
        // default position, and its first event then switches the interval to that entry and
        // reloads.
        for (int i = 0; i < intervals.length; i++) {
            if (intervalDays == Integer.parseInt(intervals[i])) {
                spinnerPeriod.setSelection(i);
                break;
            }
        }

        // The listener is attached after the preselection.
        spinnerPeriod.setOnItemSelectedListener(intervalSelectedListener);
    }

    /**
     * No break: if several entries share the code, the last one wins. If none match, the adapter's
     * default position stays selected.
     */
    private void setupSpinner(Spinner spinner, CurrencyAdapter adapter, List<Currency> list, String currentCurrency) {
        spinner.setAdapter(adapter);

        for (int i = 0; i < list.size(); i++) {
            if (currentCurrency.equals(list.get(i).getCode())) {
                spinner.setSelection(i);
            }
        }

        spinner.setOnItemSelectedListener(currencySelectedListener);
    }

    private void onSwapClicked(View v) {
        swapCurrencies();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onSwapButtonClicked(View view) {
        swapCurrencies();
    }

    /**
     * Clears the chart first, so it stays empty while loading. An empty result leaves it cleared
     * and keeps the previous entries, and the loading view is hidden in both cases.
     */
    private void loadHistory(String sourceCode, String targetCode, int intervalDays) {
        chart.clear();
        historyLoader.load(sourceCode, targetCode, intervalDays, new HistoryCallback() {
            @Override
            public void onHistoryLoaded(List<Entry> entries) {
                if (!entries.isEmpty()) {
                    setChartData(entries);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Redraws from ChartDataMapper.map of the current entries instead of reloading. It then swaps
     * the codes, persists the new source and resets both pending flags, so the rebuilt pickers'
     * first events are ignored.
     */
    private void swapCurrencies() {
        if (entries == null) {
            return;
        }
        ApplicationDelegateBase.getAnalyticsTracker().track(new AnalyticsEvent("GraphSwapCurrenciesClick"));
        setChartData(ChartDataMapper.map(entries));
        final String tempCode = targetCode;
        targetCode = sourceCode;
        sourceCode = tempCode;
        CurrencyPrefs.saveSourceCode(sourceCode);
        sourcePending = targetPending = false;
        setupCurrencyPickers();
    }

    /**
     * Used for both offline and failure paths; running the callback finishes the activity.
     */
    private void showLoadError() {
        NetworkUtils.showErrorDialog(this, android.R.string.dialog_alert_title, R.string.no_data,
                        new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
    }

    /**
     * Stores the entries first so swapCurrencies can map them later. After setting data, the chart
     * is refreshed and its zoom and viewport are reset before the 500 ms animation. The bottom
     * offset equals the content width converted to dp; for example, 1000px at density 2.5 gives
     * 400.
     */
    private void setChartData(List<Entry> entries) {
        this.entries = entries;

        LineDataSet set = new LineDataSet(entries, "");
        set.setLineWidth(1f);
        set.setColor(textColor);

        set.setCircleColor(textColor);
        set.setValueTextColor(textColor);
        set.setValueTextSize(getChartTextSize());

        chart.setData(new LineData(set));

        chart.notifyDataSetChanged();
        chart.fitScreen();
        chart.resetZoom();
        chart.resetViewPortOffsets();

        chart.invalidate();
        chart.animateX(500);

        chart.setExtraBottomOffset(Utils.convertPixelsToDp(getViewWidth()));
    }

    /**
     * Invalidating the options menu re-runs onCreateOptionsMenu, which now enables the refresh
     * item.
     */
    @Override
    public void onDataLoaded(CurrencyDataSource.CurrencyDataResult currencies) {
        currencyData = currencies;

        setupCurrencyPickers();

        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeProvider.getCurrentTheme().themeResId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);
        ((TextView) findViewById(R.id.text_title)).setText(R.string.title_graph);

        findViewById(R.id.button_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.button_swap).setOnClickListener(this::onSwapButtonClicked);

        loadingView = findViewById(R.id.loading);

        historyLoader = new HistoryLoaderImpl();

        setupChart();

        // The pending flags are cleared so the first selection event of each newly built spinner
        // is ignored.
        sourceCode = CurrencyPrefs.loadSourceCode();
        targetPending = false;
        sourcePending = false;
        intervalDays = CurrencyPrefs.loadInterval();

        targetCode = "USD";

        if (savedInstanceState != null) {
            targetCode = savedInstanceState.getString("EXTRA_CURRENCY_CODE");
        } else if (getIntent() != null && getIntent().hasExtra("EXTRA_CURRENCY_CODE")) {
            targetCode = getIntent().getStringExtra("EXTRA_CURRENCY_CODE");
        }

        // The first load uses the restored codes and interval before the currency list has
        // arrived.
        if (NetworkUtils.isOnline(this)) {
            loadingView.setVisibility(View.VISIBLE);
            loadHistory(sourceCode, targetCode, intervalDays);
        } else {
            showLoadError();
        }

        // Registered after the first load starts and unregistered in onDestroy.
        EventBusHolder.get().getBus().register(this);

        finishSetup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_graph, menu);

        // Refresh stays disabled until currency data has arrived.
        menu.findItem(R.id.action_refresh).setEnabled(currencyData != null);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHolder.get().getBus().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the target is saved here; the source and interval come back from CurrencyPrefs in
        // onCreate.
        outState.putString("EXTRA_CURRENCY_CODE", targetCode);
    }
}
