/*
 * Reads the rate service's JSON into a code-to-rate map for RateProvider.load(), which then
 * rescales it to a euro base. parse() buffers the whole stream as UTF-8 text with readText() and
 * hands that text to parseJson(). Both helpers are static, so the bundled rates in the same form
 * can be parsed without creating a provider.
 */
package currency;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's own rate service: JSON {"base": "EUR", "date": "2024-01-02", "rates": {"USD": 1.1, ...}}.
 * The rates shipped with the app (res/raw/rates) are in the same form.
 */
public class AccuRateProvider extends RateProvider {

    public static final List<String> currencies = Arrays.asList("EUR", "USD", "GBP", "JPY", "CHF", "CZK",
            "PLN", "HUF", "RON", "BGN", "DKK", "SEK", "NOK", "ISK", "TRY", "RUB", "UAH", "CNY", "HKD", "INR",
            "KRW", "SGD", "THB", "AUD", "NZD", "CAD", "MXN", "BRL", "ZAR", "ILS", "AED", "SAR");

    public AccuRateProvider() {
        super("accu_rate", "AccuRate", "http://rates.accurate.invalid/v1/latest.json");
    }

    @Override
    protected Map<String, BigDecimal> parse(InputStream in) throws Exception {
        return parseJson(readText(in));
    }

    public static Map<String, BigDecimal> parseJson(String text) throws Exception {
        JSONObject json = new JSONObject(text);
        JSONObject rates = json.getJSONObject("rates");
        Map<String, BigDecimal> result = new LinkedHashMap<>();
        // The base currency gets rate 1 first, so it heads the map; if the rates object also lists
        // the base, that later put overwrites the value but keeps the first position.
        result.put(json.getString("base"), BigDecimal.ONE);
        for (Iterator<String> codes = rates.keys(); codes.hasNext(); ) {
            String code = codes.next();
            // Each rate is read as text and turned into a BigDecimal, so the feed's decimal digits
            // are kept as written; text that is not a number throws, and load() reports that as an
            // unreadable feed.
            result.put(code, new BigDecimal(rates.getString(code)));
        }
        return result;
    }

    public static String readText(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read() reports the end of the stream with -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
