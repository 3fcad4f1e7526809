package currency;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * A source of exchange rates: its settings key, its name in reports and its feed. load() reads
 * the feed and gives the rates as units of each currency for one euro.
 */
public abstract class RateProvider {

    private final String key;
    private final String name;
    private final String url;

    protected RateProvider(String key, String name, String url) {
        this.key = key;
        this.name = name;
        this.url = url;
    }

    public String getKey() { return key; }

    public String getName() { return name; }

    /** The rates against any base, as the feed gives them. */
    protected abstract Map<String, BigDecimal> parse(InputStream in) throws Exception;

    public Map<String, BigDecimal> load() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(name + ": HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return toEuroBase(parse(in));
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(name + ": unreadable feed", e);
            }
        } finally {
            connection.disconnect();
        }
    }

    // Units per euro: each rate divided by the euro's rate in the same base.
    private Map<String, BigDecimal> toEuroBase(Map<String, BigDecimal> rates) throws IOException {
        BigDecimal euro = rates.get("EUR");
        if (euro == null || euro.signum() <= 0) {
            throw new IOException(name + ": no EUR rate");
        }
        Map<String, BigDecimal> result = new LinkedHashMap<>();
        for (Map.Entry<String, BigDecimal> entry : rates.entrySet()) {
            result.put(entry.getKey(), entry.getValue().divide(euro, MathContext.DECIMAL64));
        }
        return result;
    }

    protected static Document parseXml(InputStream in) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
    }
}
