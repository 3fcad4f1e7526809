/*
 * Turns the daily XML reference-rate feed into a code-to-rate map with the euro as base. parse()
 * puts EUR at 1, then walks the Cube elements of the document from RateProvider.parseXml(). load()
 * then divides every entry by that EUR rate of 1, so the values pass through at 16 significant
 * digits.
 */
package currency;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The European Central Bank's daily reference rates (euro base, Cube currency/rate elements). */
public class ChildWebupEcbProvider extends RateProvider {

    public static final List<String> currencies = Arrays.asList("EUR", "USD", "JPY", "BGN", "CZK", "DKK",
            "GBP", "HUF", "PLN", "RON", "SEK", "CHF", "ISK", "NOK", "TRY", "AUD", "BRL", "CAD", "CNY", "HKD",
            "IDR", "ILS", "INR", "KRW", "MXN", "MYR", "NZD", "PHP", "SGD", "THB", "ZAR");

    public ChildWebupEcbProvider() {
        super("child_webup_ecb", "ECB", "http://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml");
    }

    @Override
    protected Map<String, BigDecimal> parse(InputStream in) throws Exception {
        Map<String, BigDecimal> rates = new LinkedHashMap<>();
        rates.put("EUR", BigDecimal.ONE);
        NodeList cubes = parseXml(in).getElementsByTagName("Cube");
        for (int i = 0; i < cubes.getLength(); i++) {
            Element cube = (Element) cubes.item(i);
            // Only Cube elements that carry a currency attribute hold a rate; others, such as
            // enclosing Cubes, are skipped. For example, currency USD with rate 1.0856 becomes the
            // entry USD -> 1.0856.
            if (cube.hasAttribute("currency")) {
                rates.put(cube.getAttribute("currency"), new BigDecimal(cube.getAttribute("rate")));
            }
        }
        return rates;
    }
}
