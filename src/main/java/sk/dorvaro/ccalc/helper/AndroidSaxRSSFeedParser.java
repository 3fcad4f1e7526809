/*
 * Builds a Currency for one code by copying the stored name and flags from DB, then reading an RSS
 * feed of its euro rate with Android's SAX helpers. fetchCurrency sets the shared url field
 * through setUrl before openStream reads it. It registers listeners on rss/channel/item/title and
 * description, which write into the same returned Currency. A stream or parse failure becomes an
 * unchecked exception, while an unreadable description only leaves the rates unset.
 */
package sk.dorvaro.ccalc.helper;

import android.content.Context;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.net.URL;

import sk.dorvaro.ccalc.db.DB;
import sk.dorvaro.ccalc.objects.Currency;

public class AndroidSaxRSSFeedParser {

	public Currency fetchCurrency(final Context context, final String currencyCode) {
		setUrl("http://coinmill.com/rss/EUR_" + currencyCode.toUpperCase() + ".xml");

		// setUrl leaves url null when the built string is not a valid URL, so the fetch stops here
		// with an unchecked exception.
		if (url == null) {
			throw new RuntimeException();
		}

		final Currency currency = new Currency(currencyCode);

		Currency dbCurrency = DB.getCurrency(context, currencyCode);

		currency.setName(dbCurrency.getName());
		currency.setActive(dbCurrency.isActive());
		currency.setFavorite(dbCurrency.isFavorite());
		currency.setTimestamp(System.currentTimeMillis());

		RootElement root = new RootElement("rss");
		Element channel = root.getChild("channel");
		Element item = channel.getChild("item");
		Element title = item.getChild("title");

		// Use the localized currency name if there is one, else the feed title without the Euro part.
		title.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// getIdentifier returns 0 when no string named "c" plus the lower-case code
				// exists. getString then throws, and the catch falls back to the feed title, so
				// "Euro and Swiss Franc" becomes "Swiss Franc".
				int id = context.getResources().getIdentifier("sk.dorvaro.ccalc:string/c" + currencyCode.toLowerCase(), null, null);
				try {
					currency.setName(context.getResources().getString(id));
				} catch (Exception e) {
					currency.setName(body.replace("Euro and ", "").replace(" and Euro", ""));
				}
			}
		});

		Element description = item.getChild("description");

		description.setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Commas are stripped so grouped amounts parse: "1.00 EUR = 1,234.5 JPY<br/>"
				// yields "1234.5".
				String s = body.replace(",", "");
				int pos1 = s.indexOf("1.00 EUR = ") + "1.00 EUR = ".length();
				int pos2 = s.indexOf(" " + currencyCode.toUpperCase() + "<br/>");

				try {
					currency.setRate(new BigDecimal(s.substring(pos1, pos2)));
					// The inverse is 1 divided by the rate at scale 9 with half-even rounding, so
					// a rate of 4 gives 0.250000000.
					currency.setInverseRate(new BigDecimal(1).divide(currency.getRate(), 9, RoundingMode.HALF_EVEN));

				} catch (Exception e) {
					// rates stay unset when the description can't be parsed
				}
			}
		});

		try (InputStream in = this.openStream()) {
			Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return currency;
	}

	/**
	 * Reads whatever url setUrl last stored; being protected, a subclass may return another
	 * stream.
	 */
	protected InputStream openStream() {
		try {
			return url.openConnection().getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void setUrl(String path) {
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			url = null;
		}
	}

	// The HTTP URL to open when fetching the document.
	private URL url;
}
