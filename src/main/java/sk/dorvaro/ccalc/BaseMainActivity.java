/*
 * Abstract main screen of a currency converter. onCreate either sends the user to a
 * location-permission screen and finishes, or restores rates, applies the theme, inflates the
 * layout and runs initialize. initialize wires the views, drawer and swipe-refresh, then waits for
 * the footer to be laid out before setting the initialized flag and calling setupContent.
 * setupContent is also the RatesController ready callback, and it does nothing until that flag is
 * set. Keypad taps go to CurrenciesAdapter as key codes, and results from the calculator (request
 * 0), settings (1) and currency picker (3) arrive in onActivityResult. The selected row and value
 * are saved to CurrencyPrefs on pause and after content setup; subclasses supply setupViews and
 * getThemeName.
 */
package sk.dorvaro.ccalc;

import core.CurrencyDataSource;
import core.CurrencyPrefs;

import utils.NetworkUtils;

import helpers.LayoutUtils;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.EventParam;

import configuration.AppSettings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenrolio.foundation.android.ActivityStartTracker;
import com.zenrolio.foundation.android.ApplicationDelegateBase;
import com.zenrolio.foundation.android.debug.DebugMenu;
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackActivity;
import com.zenrolio.foundation.android.userinteraction.rating.EmpowerRatingScreen;
import com.google.android.material.navigation.NavigationView;

import sk.dorvaro.ccalc.flipper.Flipper;
import sk.dorvaro.ccalc.views.CurrenciesLayoutManager;

import flips.TextFlip;
import model.Currency;
import model.DecimalFormatSettings;
import utils.RoamingUtils;
import utils.SettingsParams;
import utils.ThemeProvider;
import location.LocationTracker;
import transitions.ActivityTransitions;
import helpers.VibrationUtils;

@SuppressLint({"WrongViewCast", "Registered"})
public abstract class BaseMainActivity extends BaseActivity {

    // Created during field initialization with this activity as host. The listener callbacks use
    // loadingView and rateTicker, which are assigned only in initialize, so these callbacks assume
    // initialize has already run.
    protected RatesController ratesController = new RatesController(this, new RatesController.RatesListener() {
        @Override
        public void onRatesLoaded() {
            setLoadingState(false);
            // Rebuilds the ticker from the newly loaded data, passing true as the animate flag.
            updateRateTicker(true);
        }

        @Override
        public void onRatesLoading() {
            setLoadingState(true);
        }
    });
    private Flipper rateTicker;
    private View loadingView;
    private CurrenciesAdapter currenciesAdapter;
    // Set only in onStartupComplete. Until then setupContent returns early, so a ready callback
    // from RatesController that arrives before the footer is laid out does nothing.
    private boolean initialized;
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    // Holds either the instance-state bundle given to initialize or a one-entry bundle built in
    // onActivityResult for a calculator result. restoreCalculatorResult reads it and then clears
    // it.
    private Bundle savedState;
    // Row count read from prefs in setupContent. adjustCurrenciesOnScreen may overwrite it on
    // first open, and updateRateTicker passes it to fillPairs.
    private int currenciesOnScreen;

    // Start time and tap count for the hidden header gesture handled in onDebugHeaderClick.
    private long debugTapTime = 0;
    private int debugTapCount = 0;

    protected abstract void setupViews();

    protected abstract String getThemeName();

    // Reads the stored flag in CurrencyPrefs rather than asking the system.
    private boolean needsLocationPermission() {
        return !CurrencyPrefs.isLocationPermissionGranted();
    }

    // Runs after setupCurrencyList has created the adapter. clear() makes the restore one-shot, so
    // a later setupContent call does not apply the same calculator value again.
    private void restoreCalculatorResult() {
        if (savedState != null && savedState.containsKey("calculator")) {
            currenciesAdapter.restoreValue(savedState.getInt("calculatorSelected"),
                    savedState.getString("calculator"));
            savedState.clear();
        }
    }

    // Moves the view from one full width left to one full width right over one second with ease-in
    // and ease-out, restarting forever. setLoadingState(false) stops it by clearing the animation.
    private void animateSlideIn(View v) {
        TranslateAnimation a = new TranslateAnimation(-v.getWidth(), v.getWidth(), 0, 0);
        a.setRepeatCount(Animation.INFINITE);
        a.setInterpolator(new AccelerateDecelerateInterpolator());
        a.setDuration(1000);
        v.startAnimation(a);
    }

    // The debug-settings item follows DebugMenu. Its listener is added in onStart and removed in
    // onStop, so it is only attached between those two callbacks.
    private void setupNavigationDrawer() {
        NavigationView navigationView = findViewById(R.id.navigationView);
        // Taps on the drawer header drive the debug-unlock gesture.
        navigationView.getHeaderView(0).setOnClickListener(this::onDebugHeaderClick);
        Menu menu = navigationView.getMenu();
        // The upgrade entry is hidden unless isOpenEmailDirectlyAllowed returns true.
        if (!isOpenEmailDirectlyAllowed()) {
            menu.findItem(R.id.menu_upgrade).setVisible(false);
        }
        // This check is repeated each time the drawer opens in openDrawer, so changes made after
        // setup still show.
        menu.findItem(R.id.menu_debug).setVisible(isDebugMenuAllowed());
        if (DebugMenu.isEnabled()) {
            menu.findItem(R.id.menu_debug_settings).setVisible(true);
        }
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            private final DebugMenu.Listener callback = isDebugEnabled -> setDebugVisible(menu, isDebugEnabled);

            private void setDebugVisible(Menu menu, boolean isDebugEnabled) {
                menu.findItem(R.id.menu_debug_settings).setVisible(isDebugEnabled);
            }

            @Override
            public void onStart(LifecycleOwner owner) {
                DebugMenu.addListener(callback);
            }

            @Override
            public void onStop(LifecycleOwner owner) {
                DebugMenu.removeListener(callback);
            }
        });
        navigationView.setNavigationItemSelectedListener(this::onNavigationItemSelected);
    }

    private void setupSwipeRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // One dimension sets both how far the spinner can be pulled and the distance that starts a
        // refresh.
        int offset = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_offset);
        swipeRefreshLayout.setSlingshotDistance(offset);
        swipeRefreshLayout.setDistanceToTriggerSync(offset);
        TypedValue actionBarColor = new TypedValue();
        // resolveRefs is true, so data holds the final color value of the theme's actionBarColor
        // attribute, not a reference.
        getTheme().resolveAttribute(R.attr.actionBarColor, actionBarColor, true);
        swipeRefreshLayout.setColorSchemeColors(actionBarColor.data);
        // onRefreshRequested hides the spinner at once; the loading view then shows progress.
        swipeRefreshLayout.setOnRefreshListener(() -> onRefreshRequested(swipeRefreshLayout));
    }

    // Returns without touching the ticker when there is no data or the data has no currencies.
    // Otherwise it clears the ticker and adds rate pairs for the on-screen rows unless the ticker
    // is hidden in prefs. It always appends the country message, so that message still shows when
    // pairs are hidden.
    private void updateRateTicker(boolean animate) {
        if (ratesController.getData() == null || ratesController.getData().getCurrencies().isEmpty()) {
            return;
        }
        rateTicker.reset();
        if (!CurrencyPrefs.isRateTickerHidden()) {
            rateTicker.fillPairs(currenciesAdapter.getCurrencies(), currenciesOnScreen);
        }
        String countryName = NetworkUtils.getCountryName(CurrencyPrefs.getLocationCountry(), this);
        String messageFormat = getResources().getString(R.string.textAllRatesFrom, countryName);
        rateTicker.addFlip(new TextFlip(messageFormat));
        rateTicker.setup(animate);
    }

    // Runs only on first app open and only on a large-phone device type. The row count is the list
    // height divided by the item height in whole units, clamped to the first and last entries of
    // currencies_on_screen. For example, with a height of 1900px and items of 200px the count is
    // 9; if the array ran from 3 to 7, it would be clamped to 7. A zero height gives 0, which is
    // clamped up to the minimum.
    private void adjustCurrenciesOnScreen(RecyclerView recyclerView) {
        boolean isLargePhone = CurrencyConverterApplication.getInstance().getSettings().getDeviceType() == AppSettings.DEVICE_LARGE_PHONE;
        if (!CurrencyPrefs.isFirstAppOpen() || !isLargePhone) {
            return;
        }
        int currencyItemHeight = getResources().getDimensionPixelSize(R.dimen.currency_item_height);
        int currenciesOnScreen = recyclerView.getHeight() / currencyItemHeight;
        String values[] = getResources().getStringArray(R.array.currencies_on_screen);
        int minValue = Integer.parseInt(values[0]);
        int maxValue = Integer.parseInt(values[values.length - 1]);
        if (currenciesOnScreen < minValue) {
            currenciesOnScreen = minValue;
        } else if (currenciesOnScreen > maxValue) {
            currenciesOnScreen = maxValue;
        }
        CurrencyPrefs.setCurrenciesOnScreen(currenciesOnScreen);
        AnalyticsTracker analytics = ApplicationDelegateBase.getAnalyticsTracker();
        analytics.track(new AnalyticsEvent("CurrenciesOnScreenSetOnFirstAppOpen", EventParam.ofInt("Count", currenciesOnScreen)));
        this.currenciesOnScreen = currenciesOnScreen;
        // The refresh is posted only once both data and adapter exist, so the adapter picks up the
        // new count.
        if (ratesController.getData() != null && currenciesAdapter != null) {
            recyclerView.post(this::refreshAdapterRates);
        }
        // Marked done only after the count is stored and tracked.
        CurrencyPrefs.markFirstAppOpenDone();
    }

    // Returns when there is no data yet. If the adapter already exists, it posts a rate update and
    // a scroll to the selected row instead of rebuilding. Otherwise it configures the list and
    // creates the adapter once. It is called from setupContent and at the start of every
    // onActivityResult.
    private void setupCurrencyList() {
        CurrencyDataSource.CurrencyDataResult result = ratesController.getData();
        if (result == null) {
            return;
        }
        if (currenciesAdapter != null) {
            recyclerView.post(() -> updateAdapterRatesAndScroll(result));
            return;
        }
        int decoratorSpace = getResources().getDimensionPixelOffset(R.dimen.currency_item_spacing);
        // A zero change duration stops setRates updates from animating rows.
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.setLayoutManager(new CurrenciesLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new ItemSpacingDecoration(decoratorSpace));
        currenciesAdapter = new CurrenciesAdapter(this, result);
        currenciesAdapter.setListener(new CurrenciesAdapter.CurrenciesListener() {
            @Override
            public void onCurrencyClicked(int position, Currency currency) {
                Intent graphIntent = new Intent(BaseMainActivity.this, GraphActivity.class);
                graphIntent.putExtra("EXTRA_CURRENCY_CODE", currency.getCode());
                Currency selectedCurrency = currenciesAdapter.getSelectedCurrency();
                CurrencyPrefs.setGraphSourceCode(selectedCurrency.getCode());
                AnalyticsTracker analytics = ApplicationDelegateBase.getAnalyticsTracker();
                analytics.track(new AnalyticsEvent("GraphOpen", EventParam.ofString("Currency",
                        selectedCurrency.getCode()+"/"+currency.getCode())));
                ActivityStartTracker.getInstance().onActivityStarting();
                BaseMainActivity.this.startActivity(graphIntent);
            }

            @Override
            public void onCurrencyLongClicked(int position, Currency currency) {
                Intent currencyListIntent = new Intent(BaseMainActivity.this, CurrencyListActivity.class);
                currencyListIntent.putExtra("EXTRA_CURRENCY_BUTTON_ID", position);
                currencyListIntent.putExtra("EXTRA_CURRENCY_SELECTED_INITIALLY", currency.getCode());
                currencyListIntent.putExtra("EXTRA_ONLY_SELECT", true);
                ActivityStartTracker.getInstance().onActivityStarting();
                BaseMainActivity.this.startActivityForResult(currencyListIntent, 3);
            }
        });
        recyclerView.setAdapter(currenciesAdapter);
        adjustCurrenciesOnScreen(recyclerView);
        int positionState = CurrencyPrefs.getSelectedPosition();
        String valueState = CurrencyPrefs.getCurrencyValue();
        // With no saved position, row 0 starts with the value "1".
        if (positionState != RecyclerView.NO_POSITION) {
            currenciesAdapter.restoreValue(positionState, valueState);
        } else {
            currenciesAdapter.restoreValue(0, "1");
        }
        // Skipped on first launch, matching the trackAppOpen check in initialize.
        if (!ActivityTransitions.isFirstLaunch(this)) {
            trackCurrenciesOnAppOpen();
        }
    }

    // All twelve keypad buttons share buttonClickListener, and delete also gets the long-click
    // listener. setupContent can run again, but setOnClickListener replaces the old listener
    // instead of adding another.
    private void setupClickListeners() {
        int[] buttons = new int[]{
                R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
                R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9,
                R.id.button_dot, R.id.button_del};
        for (final int buttonId : buttons) {
            findViewById(buttonId).setOnClickListener(buttonClickListener);
        }
        findViewById(R.id.button_del).setOnLongClickListener(buttonLongClickListener);
        View reloadView = findViewById(R.id.reloadView);
        // Not every layout has a reload view, so it is null-checked.
        if (reloadView != null) {
            reloadView.setOnClickListener(this::onReloadClick);
        }
        findViewById(R.id.openCalculator).setOnClickListener(this::openCalculator);
    }

    // Works only when DebugMenu is available and not yet enabled. The first tap records the start
    // time. A fourth or later tap within 2 seconds of it enables the menu. Taps at 0, 0.5, 1.0 and
    // 1.5s would do it; a tap later than that starts a new count.
    private void onDebugHeaderClick(View headerView) {
        if (!DebugMenu.available) return;
        if (DebugMenu.isEnabled()) return;
        if (debugTapCount == 0) {
            debugTapTime = System.currentTimeMillis();
            debugTapCount++;
            return;
        }
        debugTapCount++;
        long tapDiff = System.currentTimeMillis() - debugTapTime;
        if (tapDiff < 2_000L) {
            if (debugTapCount > 3) {
                DebugMenu.setEnabled(true);
            }
        } else {
            // The late tap becomes the first tap of a new two-second window.
            debugTapTime = System.currentTimeMillis();
            debugTapCount = 1;
        }
    }

    // Every id, including unhandled ones, closes the left drawer and returns true.
    private boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menu_settings:
                openSettings();
                break;
            case R.id.menu_about:
                openAbout();
                break;
            case R.id.menu_email:
                openFeedback();
                break;
            case R.id.menu_upgrade:
                ApplicationDelegateBase.getAnalyticsTracker().track(new AnalyticsEvent("UpgradeClick"));
                NetworkUtils.openPurchase(this);
                break;
            case R.id.menu_currency_list:
                ApplicationDelegateBase.getAnalyticsTracker().track(new AnalyticsEvent("CurrencyListClick"));
                ActivityStartTracker.getInstance().onActivityStarting();
                startActivity(new Intent(this, CurrencyListActivity.class));
                break;
            case R.id.menu_debug_settings:
                DebugMenu.show(this);
                break;
            case R.id.menu_debug:
                openDebugMenu();
                break;
        }
        drawerLayout.closeDrawer(Gravity.LEFT);
        return true;
    }

    private void onRefreshRequested(SwipeRefreshLayout swipeRefreshLayout) {
        // The spinner is dismissed at once. updateRates does nothing before the first data
        // arrives, so a pull at that point only hides the spinner.
        swipeRefreshLayout.setRefreshing(false);
        updateRates("On click");
    }

    // Reads the controller's current data at run time; it is posted from adjustCurrenciesOnScreen
    // after the row count changes.
    private void refreshAdapterRates() {
        currenciesAdapter.setRates(ratesController.getData());
    }

    // Scrolls so the selected row stays visible after new rates are bound.
    private void updateAdapterRatesAndScroll(CurrencyDataSource.CurrencyDataResult result) {
        currenciesAdapter.setRates(result);
        recyclerView.scrollToPosition(currenciesAdapter.getSelectedPosition());
    }

    // Passes the current value as the "value" extra. The result comes back under request code 0,
    // with the new value in the intent action.
    private void openCalculator(View view) {
        vibrateOnClick();
        ApplicationDelegateBase.getAnalyticsTracker().track(new AnalyticsEvent("CalculatorOpen"));
        final Intent calculator = new Intent(this, CalculatorActivity.class);
        calculator.putExtra("value", currenciesAdapter.getCurrencyValue());
        ActivityStartTracker.getInstance().onActivityStarting();
        startActivityForResult(calculator, 0);
    }

    private void reloadAdapter() {
        currenciesAdapter.refresh();
    }

    private void onReloadClick(View view) {
        // Posted so the adapter refresh runs as a later main-thread message, not inside the click
        // dispatch.
        recyclerView.post(this::reloadAdapter);
    }

    private void selectCurrency(int buttonId, Currency choiceCurrency) {
        currenciesAdapter.setCurrency(buttonId, choiceCurrency);
    }

    // Checks isDebugMenuAllowed again on every open.
    private void openDrawer(View view) {
        drawerLayout.openDrawer(Gravity.LEFT);
        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.getMenu().findItem(R.id.menu_debug).setVisible(isDebugMenuAllowed());
    }

    private void onRefreshClick(View view) {
        updateRates("On click");
    }

    // The flag must be set before setupContent, or that call would return early. The ticker
    // animates and rates reload only for a new session, not when the activity was rebuilt from a
    // bundle written by onSaveInstanceState.
    private void onStartupComplete(boolean isNewSession) {
        initialized = true;
        setupContent();
        updateRateTicker(isNewSession);
        if (isNewSession) {
            updateRates("On app open");
        }
    }

    // Sends one event per adapter row with its code and zero-based position. CurrencyChange in
    // onActivityResult reports positions one-based instead.
    private void trackCurrenciesOnAppOpen() {
        if (currenciesAdapter == null) {
            return;
        }
        int count = currenciesAdapter.getItemCount();
        if (count > 0) {
            AnalyticsTracker analytics = ApplicationDelegateBase.getAnalyticsTracker();
            for (int i = 0; i < count; i++) {
                analytics.track(new AnalyticsEvent("CurrencyOnAppOpen",
                        EventParam.ofString("Currency", currenciesAdapter.getCurrency(i).getCode()),
                        EventParam.ofInt("Position", i)));
            }
        }
    }

    protected void trackAppOpen() {
        // Falls back to a font scale of 1 if the system setting is missing.
        float scale = Settings.System.getFloat(getContentResolver(),
                Settings.System.FONT_SCALE, 1);
        int count = CurrencyPrefs.getCurrenciesOnScreen(getString(R.string.pref_def_currencies_on_screen));
        DecimalFormatSettings dfs = CurrencyPrefs.getDecimalSettings();
        boolean hideRates = CurrencyPrefs.isRateTickerHidden();
        boolean vibrate = CurrencyPrefs.isVibrationEnabled();
        AnalyticsTracker analytics = ApplicationDelegateBase.getAnalyticsTracker();
        analytics.track(new AnalyticsEvent("AppOpen",
                SettingsParams.param("currencies_on_screen", count),
                SettingsParams.param("edittext_decimal", dfs.getDecimalPlaces()),
                SettingsParams.param("hide_rates", hideRates),
                SettingsParams.param("vibrate", vibrate),
                EventParam.ofString("Providers", ratesController.getRateProvider().toString()),
                EventParam.ofString("Theme", getThemeName()),
                EventParam.ofFloat("Font size", scale),
                EventParam.ofBoolean("Roaming settings", RoamingUtils.getRoamingSettings(this)),
                EventParam.ofBoolean("Roaming status", RoamingUtils.getRoamingStatus(this))
        ));
    }

    // Must run after setContentView, because it looks up views. savedState is stored before the
    // ready callback is registered, so a restore that triggers setupContent can see it.
    protected void initialize(Bundle savedInstanceState) {
        ratesController.setLocationCountry(getIntent().getStringExtra("EXTRA_LOCATION_COUNTRY_CODE"));

        // register location catching
        LocationTracker.getInstance().requestLocation();

        rateTicker = findViewById(R.id.rate_ticker);
        loadingView = findViewById(R.id.loadingView);
        View footerContainer = findViewById(R.id.footerContainer);
        drawerLayout = findViewById(R.id.drawerLayout);
        recyclerView = findViewById(R.id.recyclerView);

        findViewById(R.id.open_navigation_drawer).setOnClickListener(this::openDrawer);
        findViewById(R.id.refreshView).setOnClickListener(this::onRefreshClick);

        setupSwipeRefresh();
        setupNavigationDrawer();
        setupViews();

        savedState = savedInstanceState;
        ratesController.setOnReady(this::setupContent);

        if (!ActivityTransitions.isFirstLaunch(this)) {
            trackAppOpen();
        }

        // True when there is no bundle or the bundle lacks the flag. After a rotation,
        // onSaveInstanceState has written true, so the flag is false and no automatic reload
        // happens.
        final boolean isNewSession = savedInstanceState == null || !savedInstanceState.getBoolean("EXTRA_DISABLE_UPDATE_ON_RESTART", false);
        LayoutUtils.runWhenReady(footerContainer, () -> onStartupComplete(isNewSession));
    }

    // Does nothing until data has been loaded. It logs the update type and online state, then
    // refreshes using the current data's update date.
    protected void updateRates(String updateType) {
        if (ratesController.getData() != null) {
            AnalyticsTracker analytics = ApplicationDelegateBase.getAnalyticsTracker();
            analytics.track(new AnalyticsEvent("RatesUpdate",
                    EventParam.ofString("Type", updateType),
                    EventParam.ofBoolean("Online", NetworkUtils.isOnline(this))));
            ratesController.refresh(ratesController.getData().getUpdateDate(), true);
        }
    }

    // Does nothing before the adapter exists.
    protected void saveCurrencyState() {
        if (currenciesAdapter != null) {
            CurrencyPrefs.setSelectedPosition(currenciesAdapter.getSelectedPosition());
            CurrencyPrefs.setCurrencyValue(currenciesAdapter.getCurrencyValue());
        }
    }

    public void openFeedback() {
        ApplicationDelegateBase.getAnalyticsTracker().track(new AnalyticsEvent("FeedbackClick"));
        FeedbackActivity.start(this, null);
    }

    public void applyTheme() {
        setTheme(ThemeProvider.getTheme().themeResId);
    }

    // While loading, the ticker is made INVISIBLE rather than GONE, so it keeps its layout space
    // while the sweeping loading view covers that area.
    protected void setLoadingState(boolean loading) {
        if (loading) {
            loadingView.setVisibility(View.VISIBLE);
            rateTicker.setVisibility(View.INVISIBLE);
            animateSlideIn(loadingView);
        } else {
            loadingView.setAnimation(null);
            loadingView.setVisibility(View.INVISIBLE);
            rateTicker.setVisibility(View.VISIBLE);
        }
    }

    public void openAbout() {
        ApplicationDelegateBase.getAnalyticsTracker().track(new AnalyticsEvent("AboutOpen"));
        ActivityStartTracker.getInstance().onActivityStarting();
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void openSettings() {
        ApplicationDelegateBase.getAnalyticsTracker().track(new AnalyticsEvent("SettingsOpen"));
        ActivityStartTracker.getInstance().onActivityStarting();
        startActivityForResult(new Intent(this, SettingsActivity.class), 1);
    }

    // The count is read before setupCurrencyList, so adjustCurrenciesOnScreen can override it. The
    // calculator value is restored only after the adapter exists, and the final save stores
    // whatever was restored.
    public void setupContent() {
        if (!initialized) {
            return;
        }
        currenciesOnScreen = CurrencyPrefs.getCurrenciesOnScreen(getString(R.string.pref_def_currencies_on_screen));
        setupCurrencyList();
        restoreCalculatorResult();
        setupClickListeners();
        saveCurrencyState();
    }

    protected void vibrateOnClick() {
        if (CurrencyPrefs.isVibrationEnabled()) {
            VibrationUtils.vibrate(this, 50);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Creates or refreshes the adapter first, so each branch below has an adapter to work on.
        setupCurrencyList();
        // The calculator returns its value in the intent action. It is also copied into savedState
        // so that the next setupContent call restores it again.
        if (requestCode == 0 && resultCode == RESULT_OK && data.getAction().length() > 0) {
            currenciesAdapter.restoreValue(currenciesAdapter.getSelectedPosition(),
                    data.getAction());
            savedState = new Bundle(1);
            savedState.putString("calculator", data.getAction());
            savedState.putInt("calculatorSelected", currenciesAdapter.getSelectedPosition());
        }
        // A change to count or decimals triggers a refresh. Toggling the ticker rebuilds it. A
        // provider change is tracked and refreshed. Toggling graphs restarts ConvertActivity with a
        // fade.
        if (requestCode == 1 && data != null) {
            if (data.getBooleanExtra("EXTRA_CHANGE_CURRENCIES_COUNT_ON_SCREEN", false)
                    || data.getBooleanExtra("EXTRA_CHANGE_DECIMAL_PORTION", false)) {
                updateRates("After settings");
            }
            if (data.getBooleanExtra("EXTRA_CHANGE_HIDE_RATE_TICKER", false)) {
                // The text is cleared only when the ticker has a next view, before the ticker is
                // rebuilt.
                if (rateTicker.getNextView() != null) {
                    rateTicker.setText("");
                }
                updateRateTicker(true);
            }
            if (data.getBooleanExtra("EXTRA_CHANGE_RATE_PROVIDER", false)) {
                AnalyticsTracker analytics = ApplicationDelegateBase.getAnalyticsTracker();
                analytics.track(new AnalyticsEvent("RateProvidersChange",
                        EventParam.ofString("Providers", ratesController.getRateProvider().toString())));
                updateRates("After settings");
            }
            if (data.getBooleanExtra("EXTRA_CHANGE_SHOW_GRAPHS", false)) {
                ActivityTransitions.startWithTransition(this, ConvertActivity.class, ActivityTransitions.Transition.FADE);
            }
        }
        // A picker result without a button id (-1) is ignored.
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            int buttonId = data.getIntExtra("EXTRA_CURRENCY_BUTTON_ID", -1);
            if (buttonId == -1) {
                return;
            }
            String selectedCode = data.getStringExtra("EXTRA_CURRENCY_SELECTED");
            Currency oldCurrency = currenciesAdapter.getCurrency(buttonId),
                    newCurrency = ratesController.getData().getCurrency(selectedCode);
            recyclerView.post(() -> selectCurrency(buttonId, newCurrency));
            CurrencyPrefs.setCurrencyCodeAt(buttonId + 100, newCurrency.getCode());
            // Tracked only when the code actually changed; the position is one-based.
            if (!TextUtils.equals(oldCurrency.getCode(), selectedCode)) {
                AnalyticsTracker analytics = ApplicationDelegateBase.getAnalyticsTracker();
                analytics.track(new AnalyticsEvent("CurrencyChange",
                        EventParam.ofInt("Position", buttonId + 1),
                        EventParam.ofString("From", oldCurrency.getCode()),
                        EventParam.ofString("To", selectedCode)));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If the rating screen is shown, the back press is consumed and the activity stays open.
        if (!EmpowerRatingScreen.show(this, null, false)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calls getDecorView, which makes the window create its decor before anything else runs.
        getWindow().getDecorView();
        if (!needsLocationPermission()) {
            onBeforeCreate();
            CurrencyPrefs.markLaunched();
            ratesController.restore();
            // The theme is applied before super.onCreate and setContentView, so the inflated views
            // use it.
            applyTheme();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            initialize(savedInstanceState);
        } else {
            // Without the stored permission flag, nothing is inflated; the activity starts the
            // permission screen with no transition and finishes.
            super.onCreate(savedInstanceState);
            Intent splashIntent = new Intent(this, LocationPermissionActivity.class);
            ActivityStartTracker.getInstance().onActivityStarting();
            startActivity(splashIntent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the controller after the framework teardown has run.
        ratesController.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveCurrencyState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written into every saved state and read in initialize to suppress the reload on restart.
        outState.putBoolean("EXTRA_DISABLE_UPDATE_ON_RESTART", true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so the session covers the activity's visible period.
        SessionTracker.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SessionTracker.stop();
    }

    // Maps each keypad button to a KeyEvent code. The dot key sends KEYCODE_COMMA and is tracked;
    // an unmapped id sends -1. After each key the list scrolls to the selected row and the phone
    // vibrates if that is enabled.
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int key = -1;
            switch (view.getId()) {
                case R.id.button_0:
                    key = KeyEvent.KEYCODE_0;
                    break;
                case R.id.button_1:
                    key = KeyEvent.KEYCODE_1;
                    break;
                case R.id.button_2:
                    key = KeyEvent.KEYCODE_2;
                    break;
                case R.id.button_3:
                    key = KeyEvent.KEYCODE_3;
                    break;
                case R.id.button_4:
                    key = KeyEvent.KEYCODE_4;
                    break;
                case R.id.button_5:
                    key = KeyEvent.KEYCODE_5;
                    break;
                case R.id.button_6:
                    key = KeyEvent.KEYCODE_6;
                    break;
                case R.id.button_7:
                    key = KeyEvent.KEYCODE_7;
                    break;
                case R.id.button_8:
                    key = KeyEvent.KEYCODE_8;
                    break;
                case R.id.button_9:
                    key = KeyEvent.KEYCODE_9;
                    break;
                case R.id.button_dot:
                    ApplicationDelegateBase.getAnalyticsTracker().track(new AnalyticsEvent("DecimalClick"));
                    key = KeyEvent.KEYCODE_COMMA;
                    break;
                case R.id.button_del:
                    key = KeyEvent.KEYCODE_DEL;
                    break;
            }
            currenciesAdapter.pressKey(key);
            recyclerView.scrollToPosition(currenciesAdapter.getSelectedPosition());
            vibrateOnClick();
        }
    };
    // Only button_del acts, by posting an adapter refresh. Any view still vibrates and returns
    // true, which consumes the long press so no click follows it.
    private View.OnLongClickListener buttonLongClickListener = new View.OnLongClickListener() {
        private void refreshCurrencies() {
            currenciesAdapter.refresh();
        }

        @Override
        public boolean onLongClick(View view) {
            switch (view.getId()) {
                case R.id.button_del:
                    recyclerView.post(this::refreshCurrencies);
                    break;
            }
            vibrateOnClick();
            return true;
        }
    };

}
