/*
 * Downloads an RSS feed of the euro rate for one currency code and fills a Currency from it with
 * Android's SAX element listeners. The item title becomes the name with the euro part stripped.
 * The description is cut down to the number after "1.00 EUR = ", which is stored as value with its
 * reciprocal as ivalue. fetchCurrency sets the url field first and openStream then reads it, so
 * the URL must be set before the stream opens.
 */
package sk.dorvaro.ccalcpluss.helper;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AndroidSaxFeedParser {
    private URL url;

    /**
     * Fetches currency information from the RSS feed using a SAX parser
     */
    public Currency fetchCurrency(String currencyCode) {

        // E.g. code "usd" builds a URL ending in EUR_USD.xml; a malformed URL leaves url null and
        // the call throws.
        setUrl("http://coinmill.com/rss/EUR_" + currencyCode.toUpperCase() + ".xml");

        if (url == null) {
            throw new RuntimeException();
        }

        final Currency currency = new Currency();
        currency.code = currencyCode;

        // The listeners fire for text under rss/channel/item/title and
        // rss/channel/item/description.
        RootElement root = new RootElement("rss");
        Element channel = root.getChild("channel");
        Element item = channel.getChild("item");

        Element cname = item.getChild("title");
        cname.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // E.g. "Euro and US Dollar" becomes "US Dollar", and "US Dollar and Euro" becomes
                // the same.
                currency.name = body.replace("Euro and ", "");
                currency.name = currency.name.replace(" and Euro", "");
            }
        });

        Element cvalue = item.getChild("description");
        cvalue.setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // Thousands separators are removed first, so "1,234.5" parses as 1234.5.
                body = body.replace(",", "");
                // The number lies between "1.00 EUR = " and a space followed by the uppercased
                // code and "<br/>". Any missing marker or unparsable text is swallowed, leaving
                // value and ivalue unset. On success, e.g. value 1.25 gives ivalue 0.8.
                int start = body.indexOf("1.00 EUR = ") + "1.00 EUR = ".length();
                int end = body.indexOf(" " + currencyCode.toUpperCase() + "<br/>");
                try {
                    currency.value = Double.parseDouble(body.substring(start, end));
                    currency.ivalue = 1 / currency.value;
                } catch (Exception ex) {

                }
            }
        });

        InputStream in = null;
        try {
            // Any network or XML error reaches the caller as a RuntimeException. The stream is
            // closed either way.
            in = this.openStream();
            Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }

        return currency;
    }

    /**
     * Being protected, it can be overridden by a subclass to supply another stream; IO errors
     * become RuntimeException.
     */
    protected InputStream openStream() {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void setUrl(String url) {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            this.url = null;
        }
    }
}
