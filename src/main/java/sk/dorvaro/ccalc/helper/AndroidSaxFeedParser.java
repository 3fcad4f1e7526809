package sk.dorvaro.ccalc.helper;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import java.io.InputStream;
import java.net.URL;

/**
 * Reads the RSS feed that quotes one currency against the euro, e.g. the item title "Euro and US
 * Dollar" and the description "1.00 EUR = 1,234.56 USD&lt;br/&gt;...".
 */
public class AndroidSaxFeedParser {

	/**
	 * Returns the currency with its name, value (units per euro) and ivalue (euros per unit).
	 * Throws a RuntimeException when the feed cannot be read or holds no rate for the code.
	 */
	public Currency parse(final String code) {
		final Currency currency = new Currency();
		currency.curr = code.toUpperCase();

		RootElement root = new RootElement("rss");
		Element item = root.getChild("channel").getChild("item");
		item.getChild("title").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currency.name = body.replace("Euro and ", "").replace(" and Euro", "");
			}
		});
		item.getChild("description").setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				body = body.replace(",", "");
				int start = body.indexOf("1.00 EUR = ") + "1.00 EUR = ".length();
				int end = body.indexOf(" " + currency.curr + "<br/>");
				if (start >= "1.00 EUR = ".length() && end > start) {
					currency.value = Double.parseDouble(body.substring(start, end));
					currency.ivalue = 1 / currency.value;
				}
			}
		});

		try {
			InputStream in = new URL("http://coinmill.com/rss/EUR_" + currency.curr + ".xml")
					.openConnection().getInputStream();
			try {
				Xml.parse(in, Xml.Encoding.UTF_8, root.getContentHandler());
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		if (currency.value == null) {
			throw new RuntimeException("No rate for " + currency.curr);
		}
		return currency;
	}
}
