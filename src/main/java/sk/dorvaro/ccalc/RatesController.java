package sk.dorvaro.ccalc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import core.CurrencyDataSource.CurrencyDataResult;
import core.CurrencyPrefs;
import core.EventBusHolder;
import currency.AccuRateProvider;
import currency.ChildWebupEcbProvider;
import currency.RateProvider;
import currency.RussianCentralBankProvider;
import dialogs.NoInternetDialog;
import kotlin.Unit;
import model.Currency;
import sk.dorvaro.ccalc.db.DB;
import utils.NetworkUtils;
import utils.ThemeProvider;

/**
 * The rates of the main screen. restore() reads the last fetched rates, or the ones shipped with
 * the app; refresh() fetches from the enabled providers in the background. Each new set goes to
 * the on-ready action and, on the event bus, to the other screens.
 */
public class RatesController {

    public interface RatesListener {
        void onRatesLoaded();

        void onRatesLoading();
    }

    private static final String CACHE_FILE = "rates.json";
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private final Activity activity;
    private final RatesListener listener;
    private final List<RateProvider> providers = Arrays.asList(
            new ChildWebupEcbProvider(), new RussianCentralBankProvider(), new AccuRateProvider());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CurrencyDataResult data;
    private Runnable onReady;
    private boolean released;

    public RatesController(Activity activity, RatesListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public CurrencyDataResult getData() {
        return data;
    }

    public void setOnReady(Runnable onReady) {
        this.onReady = onReady;
    }

    /** The last fetched rates, else those shipped with the app. */
    public void restore() {
        File cache = new File(activity.getFilesDir(), CACHE_FILE);
        try (InputStream in = cache.exists() ? new FileInputStream(cache) : activity.getResources().openRawResource(R.raw.rates)) {
            String text = AccuRateProvider.readText(in);
            Date date = DAY.parse(new JSONObject(text).getString("date"));
            setData(AccuRateProvider.parseJson(text), date);
        } catch (Exception e) {
            EventBusHolder.get().getBus().post(e);
        }
    }

    /** Fetches unless the rates are from today and the refresh is not forced. */
    public void refresh(Date since, boolean force) {
        if (!force && since != null && DAY.format(since).equals(DAY.format(new Date()))) {
            return;
        }
        if (!NetworkUtils.isOnline(activity)) {
            NoInternetDialog.INSTANCE.show(activity, 0, ThemeProvider.isDarkTheme(), CurrencyPrefs.isVibrationEnabled(),
                    false, () -> Unit.INSTANCE);
            return;
        }
        listener.onRatesLoading();
        List<RateProvider> enabled = getEnabledProviders();
        executor.execute(() -> {
            // The first provider that gives a currency sets its rate.
            Map<String, BigDecimal> fetched = new LinkedHashMap<>();
            for (RateProvider provider : enabled) {
                try {
                    for (Map.Entry<String, BigDecimal> rate : provider.load().entrySet()) {
                        fetched.putIfAbsent(rate.getKey(), rate.getValue());
                    }
                } catch (IOException e) {
                    mainHandler.post(() -> EventBusHolder.get().getBus().post(e));
                }
            }
            mainHandler.post(() -> onFetched(fetched));
        });
    }

    // New rates go over the old ones; currencies no provider gave keep their last rate.
    private void onFetched(Map<String, BigDecimal> fetched) {
        if (released) {
            return;
        }
        if (!fetched.isEmpty()) {
            Map<String, BigDecimal> rates = new LinkedHashMap<>();
            if (data != null) {
                for (Currency currency : data.getCurrencies()) {
                    rates.put(currency.getCode(), currency.getRate());
                }
            }
            rates.putAll(fetched);
            Date now = new Date();
            saveCache(rates, now);
            setData(rates, now);
        } else if (data != null && onReady != null) {
            // Nothing new: the screen still takes up changed settings with the rates it has.
            onReady.run();
        }
        // Posted after the screen's rows took the new rates (they are posted too), so the ticker reads them.
        mainHandler.post(listener::onRatesLoaded);
    }

    // The rates also go to the currency DB that the detail screen reads; its stored names and flags stay.
    private void setData(Map<String, BigDecimal> rates, Date date) {
        List<Currency> currencies = new ArrayList<>();
        List<sk.dorvaro.ccalc.objects.Currency> stored = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> rate : rates.entrySet()) {
            String name = displayName(rate.getKey());
            currencies.add(new Currency.CurrencyBuilder().code(rate.getKey()).name(name).rate(rate.getValue()).build());
            stored.add(new sk.dorvaro.ccalc.objects.Currency(rate.getKey(), name, rate.getValue(),
                    BigDecimal.ONE.divide(rate.getValue(), 9, RoundingMode.HALF_EVEN), false, false, date.getTime()));
        }
        DB.updateCurrencies(activity, stored);
        data = new CurrencyDataResult(currencies, date);
        CurrencyPrefs.setRatesInfo(DAY.format(date), getRateProvider());
        EventBusHolder.get().getBus().post(data);
        if (onReady != null) {
            onReady.run();
        }
    }

    private void saveCache(Map<String, BigDecimal> rates, Date date) {
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), CACHE_FILE))) {
            JSONObject json = new JSONObject().put("base", "EUR").put("date", DAY.format(date));
            JSONObject values = new JSONObject();
            for (Map.Entry<String, BigDecimal> rate : rates.entrySet()) {
                values.put(rate.getKey(), rate.getValue().toPlainString());
            }
            out.write(json.put("rates", values).toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            EventBusHolder.get().getBus().post(e);
        }
    }

    private static String displayName(String code) {
        try {
            return java.util.Currency.getInstance(code).getDisplayName();
        } catch (IllegalArgumentException e) {
            return code;
        }
    }

    private List<RateProvider> getEnabledProviders() {
        List<RateProvider> enabled = new ArrayList<>();
        for (RateProvider provider : providers) {
            if (CurrencyPrefs.isProviderEnabled(provider.getKey())) {
                enabled.add(provider);
            }
        }
        return enabled;
    }

    /** The enabled providers' names, e.g. "ECB,CBR". */
    public String getRateProvider() {
        List<String> names = new ArrayList<>();
        for (RateProvider provider : getEnabledProviders()) {
            names.add(provider.getName());
        }
        return String.join(",", names);
    }

    public void setLocationCountry(String alpha2) {
        if (alpha2 != null) {
            CurrencyPrefs.setLocationCountry(alpha2);
        }
    }

    public void release() {
        released = true;
        executor.shutdownNow();
    }
}
