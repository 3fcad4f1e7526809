/*
 * Parses the daily XML feed, where each Valute gives roubles for Nominal units, into units of each
 * currency per rouble. parse() puts RUB at 1 and inverts each Valute. RateProvider.load() then
 * divides every entry by the EUR entry to give units per euro, so load() fails unless the feed
 * lists EUR.
 */
package currency;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The Central Bank of Russia's daily rates: roubles for Nominal units of each Valute, with a
 * decimal comma.
 */
public class RussianCentralBankProvider extends RateProvider {

    public static final List<String> currencies = Arrays.asList("RUB", "AUD", "AZN", "GBP", "AMD", "BYN",
            "BGN", "BRL", "HUF", "HKD", "DKK", "USD", "EUR", "INR", "KZT", "CAD", "KGS", "CNY", "MDL", "NOK",
            "PLN", "RON", "SGD", "TJS", "TRY", "TMT", "UZS", "UAH", "CZK", "SEK", "CHF", "ZAR", "KRW", "JPY");

    public RussianCentralBankProvider() {
        super("russian_central_bank", "CBR", "http://www.cbr.ru/scripts/XML_daily.asp");
    }

    // Units for one rouble: Nominal / Value.
    @Override
    protected Map<String, BigDecimal> parse(InputStream in) throws Exception {
        Map<String, BigDecimal> rates = new LinkedHashMap<>();
        rates.put("RUB", BigDecimal.ONE);
        NodeList valutes = parseXml(in).getElementsByTagName("Valute");
        for (int i = 0; i < valutes.getLength(); i++) {
            Element valute = (Element) valutes.item(i);
            String code = text(valute, "CharCode");
            BigDecimal nominal = new BigDecimal(text(valute, "Nominal"));
            // The feed writes decimal commas, which BigDecimal rejects; 35,5 becomes 35.5.
            BigDecimal value = new BigDecimal(text(valute, "Value").replace(',', '.'));
            // Inverts roubles per Nominal units into units per rouble, rounded to 16 significant
            // digits: Nominal 100 and Value 35.5 give 100 / 35.5 ≈ 2.8169. A Value of 0 throws
            // ArithmeticException, which load() reports as an unreadable feed.
            rates.put(code, nominal.divide(value, MathContext.DECIMAL64));
        }
        return rates;
    }

    private static String text(Element parent, String tag) {
        // Takes the text of the first matching descendant; a missing tag gives a null item and a
        // NullPointerException, which load() turns into an unreadable-feed IOException.
        return parent.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
