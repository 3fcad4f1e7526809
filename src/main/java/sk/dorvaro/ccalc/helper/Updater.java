/*
 * Fetches currency rates in the background and hands an UpdateReport to a
 * CurrenciesParsedInterface listener on the UI thread. requestRates downloads up to three online
 * sources, chosen by Prefs flags, into separate maps. It then either refreshes the stored
 * currencies or, when none are stored, merges everything. The stored-currency path gives the
 * sources a fixed priority, can fall back to a per-code RSS lookup, and builds readable report
 * lines. fetchRatesFromAssets runs the same merge on rates bundled in the app's assets.
 * downloadText and its readers are static HTTP helpers that can be used on their own.
 */
package sk.dorvaro.ccalc.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalc.db.DB;
import sk.dorvaro.ccalc.interfaces.CurrenciesParsedInterface;
import sk.dorvaro.ccalc.objects.Currency;
import sk.dorvaro.ccalc.objects.UpdateReport;

public class Updater {

	/**
	 * Used by both tasks for Prefs, resources, strings and DB access, so it must stay valid until
	 * a running task has finished.
	 */
	Context context;

	public Updater(Context context) {
		this.context = context;
	}

	/**
	 * The task runs off the main thread and the listener receives the result in onPostExecute; the
	 * "" argument becomes param[0], which only appears in the download error logs.
	 */
	public void requestRates(CurrenciesParsedInterface cpi) {
		GetRatesASyncTask task = new GetRatesASyncTask(cpi);
		task.execute("");
	}

	private class GetRatesASyncTask extends
			AsyncTask<String, Void, UpdateReport> {
		/**
		 * The interface, which contains method for parse currencies.
		 */
		private CurrenciesParsedInterface listener;

		/**
		 * Constructor with the listener.
		 *
		 * @param listener
		 *            The listener, which implements
		 *            {@link CurrenciesParsedInterface}.
		 */
		GetRatesASyncTask(CurrenciesParsedInterface listener) {
			super();
			this.listener = listener;
		}

		/**
		 * Downloads the rates from the enabled sources and compares them with
		 * the stored currencies.
		 *
		 * @param param
		 *            The first value is only shown in error messages.
		 */
		@Override
		protected UpdateReport doInBackground(String... param) {
			// Each map starts empty, so a skipped or failed source adds nothing, and the later
			// containsKey and values calls need no null checks.
			Parser p = new Parser();
			HashMap<String, Currency> hmXrates = new HashMap<String, Currency>();
			HashMap<String, Currency> hmResources = new HashMap<String, Currency>();
			HashMap<String, Currency> hmYahoo = new HashMap<String, Currency>();

			try {
				// The hmXrates source is used only when both other sources are switched off and
				// additional sources are allowed.
				if (!Prefs.isECBAllowed(context) && !Prefs.useYahooSource(context)
						&& Prefs.isAdditionalAllowed(context))
					hmXrates = p.parseXRates(Updater.downloadText("http://www.x-rates.com/table/?from=EUR", 0));
			} catch (IOException e) {
				// Only IOException is caught here, so one failed source still lets the next
				// sources run.
				Log.e("skhalmiccalc", "unable to download from '" + param[0] + "'",
						e);
			}
			try {
				if (Prefs.useYahooSource(context)) {
					String data = Updater
							.downloadText(
									"http://download.finance.yahoo.com/d/quotes.csv?s=EURAFN=X,EURALL=X,EURAMD=X,EURANG=X,EURAOA=X,EURARS=X,EURAUD=X,EURAWG=X,EURAZN=X,EURBAM=X,EURBBD=X,EURBDT=X,EURBGN=X,EURBHD=X,EURBIF=X,EURBMD=X,EURBND=X,EURBOB=X,EURBRL=X,EURBSD=X,EURBTC=X,EURBTN=X,EURBWP=X,EURBYR=X,EURBZD=X,EURCAD=X,EURCDF=X,EURCHF=X,EURCLF=X,EURCLP=X,EURCNY=X,EURCOP=X,EURCRC=X,EURCUP=X,EURCVE=X,EURCZK=X,EURDJF=X,EURDKK=X,EURDOP=X,EURDZD=X,EURECS=X,EUREGP=X,EURERN=X,EURETB=X,EUREUR=X,EURFJD=X,EURFKP=X,EURGBP=X,EURGEL=X,EURGHS=X,EURGIP=X,EURGMD=X,EURGNF=X,EURGTQ=X,EURGYD=X,EURHKD=X,EURHNL=X,EURHRK=X,EURHTG=X,EURHUF=X,EURIDR=X,EURILS=X,EURINR=X,EURIQD=X,EURIRR=X,EURISK=X,EURJMD=X,EURJOD=X,EURJPY=X,EURKES=X,EURKGS=X,EURKHR=X,EURKMF=X,EURKPW=X,EURKRW=X,EURKWD=X,EURKYD=X,EURKZT=X,EURLAK=X,EURLBP=X,EURLKR=X,EURLRD=X,EURLSL=X,EURLYD=X,EURMAD=X,EURMDL=X,EURMGA=X,EURMKD=X,EURMMK=X,EURMNT=X,EURMOP=X,EURMRO=X,EURMUR=X,EURMVR=X,EURMWK=X,EURMXN=X,EURMXV=X,EURMYR=X,EURMZN=X,EURNAD=X,EURNGN=X,EURNIO=X,EURNOK=X,EURNPR=X,EURNZD=X,EUROMR=X,EURPAB=X,EURPEN=X,EURPGK=X,EURPHP=X,EURPKR=X,EURPLN=X,EURPYG=X,EURQAR=X,EURRON=X,EURRSD=X,EURRUB=X,EURRWF=X,EURSAR=X,EURSBD=X,EURSCR=X,EURSDG=X,EURSEK=X,EURSGD=X,EURSHP=X,EURSLL=X,EURSOS=X,EURSRD=X,EURSTD=X,EURSVC=X,EURSYP=X,EURSZL=X,EURTHB=X,EURTJS=X,EURTMT=X,EURTND=X,EURTOP=X,EURTRY=X,EURTTD=X,EURTWD=X,EURTZS=X,EURUAH=X,EURUGX=X,EURUSD=X,EURUYU=X,EURUZS=X,EURVEF=X,EURVND=X,EURVUV=X,EURWST=X,EURXAF=X,EURXAG=X,EURXAU=X,EURXCD=X,EURXCP=X,EURXOF=X,EURXPD=X,EURXPF=X,EURXPT=X,EURYER=X,EURZAR=X,EURZMK=X,EURZMW=X,EURAED=X&f=nl1&e=.csv",
									0);
					hmYahoo = p.parseYahoo(context, data);
				}
			} catch (IOException e) {
				Log.e("skhalmiccalc", "unable to download from '" + param[0] + "'",
						e);
			}
			try {
				if (Prefs.isECBAllowed(context)) {
					String data = Updater.downloadText(
							context.getResources().getString(
									R.string.default_currencies_url), 0);
					hmResources = p.parseServer(context, data);
				}
			} catch (IOException e) {
				Log.e("skhalmiccalc", "unable to download from '" + param[0] + "'",
						e);
			}

			// This snapshot of stored currencies decides the branch: if it is non-empty the stored
			// list is refreshed, otherwise all downloaded rates are merged.
			ArrayList<Currency> currencies = DB.getCurrencies(context, false, false);
			if (currencies != null && currencies.size() != 0) {
				// Favorite codes are never overwritten by downloaded rates. They are only
				// reported, and they are kept out of the extras.
				ArrayList<String> stayingCurrencies = new ArrayList<String>();
				for (Currency c : currencies) {
					if (c.isFavorite()) {
						stayingCurrencies.add(c.getCode());
					}
				}
				ArrayList<Currency> results = new ArrayList<Currency>();
				ArrayList<String> currenciesCountc = new ArrayList<String>();
				// EUR is always added first with rate and inverse 1 as the base, and its code in
				// currenciesCountc stops any source from adding EUR a second time.
				results.add(new Currency("EUR", context.getString(R.string.DEFAULT_CURRENCY_NAME), new BigDecimal(1), new BigDecimal(1), false, true, System.currentTimeMillis()));
				currenciesCountc.add("EUR");
				ArrayList<String> unknownCurrencies = new ArrayList<String>();
				AndroidSaxRSSFeedParser rss = new AndroidSaxRSSFeedParser();
				final boolean parseRSS = Prefs.isRssAllowed(context);
				// Sources are tried in a fixed order per code: hmResources, then hmYahoo, then
				// hmXrates, then RSS. For example, USD found in both hmResources and hmYahoo takes
				// the hmResources entry.
				for (Currency c : currencies) {
					String code = c.getCode();
					if (c.isFavorite()) {
						continue;
					} else if (hmResources.containsKey(code)) {
						// This guard keeps a code from being added twice if the stored list holds
						// it more than once.
						if (!currenciesCountc.contains(code)) {
							results.add(hmResources.get(code));
							currenciesCountc.add(code);
						}
					} else if (hmYahoo.containsKey(code)) {
						if (!currenciesCountc.contains(code)) {
							results.add(hmYahoo.get(code));
							currenciesCountc.add(code);
						}
					} else if (hmXrates.containsKey(code)) {
						if (!currenciesCountc.contains(code)) {
							results.add(hmXrates.get(code));
							currenciesCountc.add(code);
						}
					} else if (parseRSS) {
						try {
							Currency crs = rss.fetchCurrency(context, code);
							// A result counts as unknown when its rate is null or zero or its
							// inverse is null; any exception during the fetch is treated the same
							// way.
							if (crs.getRate() == null || crs.getRate().signum() == 0 || crs.getInverseRate() == null)
								unknownCurrencies.add(code);
							else {
								results.add(crs);
								currenciesCountc.add(code);
							}
						} catch (Exception e) {
							unknownCurrencies.add(code);
						}
					} else {
						unknownCurrencies.add(code);
					}
				}
				// Extras are codes offered by a source that did not go into results and are not
				// favorites. They are collected in the same source priority, and
				// extraCurrenciesCode keeps each code only once.
				ArrayList<Currency> extraCurrenciesTmp = new ArrayList<Currency>();
				ArrayList<String> extraCurrenciesCode = new ArrayList<String>();
				for (Currency c : hmResources.values()) {
					if (!currenciesCountc.contains(c.getCode()) && !stayingCurrencies.contains(c.getCode())) {
						extraCurrenciesTmp.add(c);
						extraCurrenciesCode.add(c.getCode());
					}
				}
				for (Currency c : hmYahoo.values()) {
					if (!currenciesCountc.contains(c.getCode())
							&& !extraCurrenciesCode.contains(c.getCode()) && !stayingCurrencies.contains(c.getCode())) {
						extraCurrenciesTmp.add(c);
						extraCurrenciesCode.add(c.getCode());
					}
				}
				for (Currency c : hmXrates.values()) {
					if (!currenciesCountc.contains(c.getCode())
							&& !extraCurrenciesCode.contains(c.getCode()) && !stayingCurrencies.contains(c.getCode())) {
						extraCurrenciesTmp.add(c);
						extraCurrenciesCode.add(c.getCode());
					}
				}

				ArrayList<String> lstReport = buildReportLines(stayingCurrencies, unknownCurrencies,
						extraCurrenciesTmp);

				return new UpdateReport(results, extraCurrenciesTmp, lstReport);
			} else {
				// With no stored currencies there is nothing to compare, so extras and report
				// lines are null and the listener gets only the merged list.
				return new UpdateReport(mergeCurrencies(hmXrates, hmResources, hmYahoo), null, null);
			}
		}

		@Override
		protected void onPostExecute(UpdateReport report) {
			// Runs on the UI thread, so the listener may touch views directly.
			listener.onUpdateReport(report);
		}

	}

	/**
	 * Returns every hmResources entry, then hmYahoo and hmXrates entries whose code is not yet
	 * listed. sb holds the codes added so far as "USD,JPY,". For example, if hmResources has USD
	 * and hmYahoo has USD and GBP, only GBP is added from hmYahoo.
	 */
	private ArrayList<Currency> mergeCurrencies(HashMap<String, Currency> hmXrates,
			HashMap<String, Currency> hmResources,
			HashMap<String, Currency> hmYahoo) {
		ArrayList<Currency> currencies = new ArrayList<Currency>();
		StringBuilder sb = new StringBuilder();
		for (Currency c : hmResources.values()) {
			sb.append(c.getCode()).append(',');
		}
		currencies.addAll(hmResources.values());
		for (Currency c : hmYahoo.values()) {
			if (sb.indexOf(c.getCode()) < 0) {
				currencies.add(c);
				sb.append(c.getCode()).append(',');
			}
		}
		for (Currency c : hmXrates.values()) {
			if (sb.indexOf(c.getCode()) < 0) {
				currencies.add(c);
				sb.append(c.getCode()).append(',');
			}
		}
		return currencies;
	}

	/**
	 * Builds up to three lines, each ending in "\n", in this order: favorites (only when the
	 * reportLocalCurrencies pref is on), unknown codes, and unused extras. An empty list produces
	 * no line.
	 */
	private ArrayList<String> buildReportLines(ArrayList<String> stayingCurrencies,
			ArrayList<String> unknownCurrencies,
			ArrayList<Currency> extraCurrenciesTmp) {
		ArrayList<String> lstReport = new ArrayList<String>();

		String s;
		if (Prefs.reportLocalCurrencies(context) && stayingCurrencies.size() > 0) {
			s = describeCurrencies(stayingCurrencies,
					stayingCurrencies.size(),
					context.getString(R.string.local), false);
			lstReport.add(s + "\n");
		}
		if (unknownCurrencies.size() > 0) {
			s = describeCurrencies(unknownCurrencies,
					unknownCurrencies.size(),
					context.getString(R.string.unknown), false);
			lstReport.add(s + "\n");
		}
		if (extraCurrenciesTmp.size() > 0) {
			s = describeCurrencies(extraCurrenciesTmp,
					extraCurrenciesTmp.size(),
					context.getString(R.string.not_used), false);
			lstReport.add(s + "\n");
		}
		return lstReport;
	}

	/**
	 * Builds text like "3 <currencies> (USD, GBP, CHF) <found_plural> <sufix>". The count chooses
	 * the word forms: 1, 2 to 4, and everything else, which includes 0. Every call here passes
	 * false for short_ver, so foundWord supplies the verb.
	 */
	private String describeCurrencies(ArrayList<?> list, int count,
			String sufix, boolean short_ver) {
		// word forms depend on the count: one, two to four, five or more
		final String currencyWord, foundWord;
		if (count == 1) {
			currencyWord = context.getString(R.string.currency);
			foundWord = context.getString(R.string.found);
		} else if (count > 1 && count < 5) {
			currencyWord = context.getString(R.string.currencies);
			foundWord = context.getString(R.string.found_plural);
		} else {
			currencyWord = context.getString(R.string.currencies_many);
			foundWord = context.getString(R.string.found_plural);
		}
		String ret = count + " " + currencyWord + " (";

		String items = "";
		for (int i = 0; i < list.size(); i++) {
			Object o = list.get(i);
			// The list may hold Currency objects (extras) or plain code strings (favorites and
			// unknown codes).
			if (o instanceof Currency)
				items += ((Currency) o).getCode() + ", ";
			else
				items += o.toString() + ", ";
		}
		// Removes the trailing ", "; an empty list leaves the parentheses empty.
		if (items.length() > 2)
			items = items.substring(0, items.length() - 2);
		ret += items + ") ";

		if (short_ver) {
			if (count == 1)
				ret += context.getString(R.string.found);
			else
				ret += context.getString(R.string.found_plural);
		} else {
			ret += foundWord;
		}
		ret += " " + sufix;

		return ret;
	}

	/**
	 * Downloads text from given url. Certain number of lines could be set as a
	 * limit.
	 *
	 * @param myurl
	 *            URL address for the downloading
	 * @param maxLength
	 *            Number of the lines limit, no limit if not positive
	 * @return String containing all downloaded lines, empty on failure
	 * @throws IOException
	 */
	public static String downloadText(String myurl, int maxLength)
			throws IOException {
		InputStream is = null;
		String contentAsString = "";

		try {
			URL url = new URL(myurl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Timeouts are in milliseconds: 10 s to read and 15 s to connect.
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(15000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			// Starts the query
			conn.connect();

			is = conn.getInputStream();

			// A positive maxLength limits how many lines are kept; zero or less reads the whole
			// body.
			if (maxLength > 0)
				contentAsString = readLines(is, maxLength);
			else
				contentAsString = readStream(is);
		} catch (Exception e) {
			// failures leave whatever was read so far
		} finally {
			// The catch above takes every exception from the try body, so the only IOException
			// that can reach callers comes from this close.
			if (is != null) {
				is.close();
			}
		}

		return contentAsString;
	}

	/**
	 * Each line gets a trailing '\n', including the last, so original line endings become '\n'.
	 * Bytes are decoded with the platform default charset.
	 */
	private static String readStream(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			sb.append(line).append('\n');
		}

		return sb.toString();
	}

	/**
	 * Appends lines until the stream ends or maxLines lines have been appended. For example,
	 * maxLines 2 keeps the first two lines.
	 */
	private static String readLines(InputStream is, int maxLines)
			throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		int count = 0;
		while ((line = reader.readLine()) != null && count < maxLines) {
			sb.append(line).append('\n');
			count++;
		}

		return sb.toString();
	}

	/**
	 * Delivers bundled rates through the same listener callback as requestRates, without going to
	 * the network.
	 */
	public void fetchRatesFromAssets(CurrenciesParsedInterface cpi) {
		FakeUpdateFromAssetsAsyncTask task = new FakeUpdateFromAssetsAsyncTask(cpi);
		task.execute("");
	}

	private class FakeUpdateFromAssetsAsyncTask extends
			AsyncTask<String, Void, UpdateReport> {
		/**
		 * The interface, which contains method for parse currencies.
		 */
		private CurrenciesParsedInterface listener;

		/**
		 * Constructor with the listener.
		 *
		 * @param listener
		 *            The listener, which implements
		 *            {@link CurrenciesParsedInterface}.
		 */
		FakeUpdateFromAssetsAsyncTask(CurrenciesParsedInterface listener) {
			super();
			this.listener = listener;
		}

		/**
		 * Reads the rates bundled in the assets.
		 *
		 * @param param
		 *            Not used.
		 */
		@Override
		protected UpdateReport doInBackground(String... param) {
			Parser p = new Parser();

			HashMap<String, Currency> hmCurr = new HashMap<String, Currency>();
			try {
				// A parse failure is logged and leaves hmCurr empty, so the listener receives an
				// empty list rather than null.
				hmCurr = p.parseAssets(context);
			} catch (Exception e) {
				Log.e("skhalmiccalc", "unable to parse from assets", e);
			}

			DB.getCurrencies(context, false, false);

			// The asset map goes in as the last argument with the other two empty, so the merge
			// simply lists its entries. Extras and report are null, as in the no-stored-currencies
			// branch.
			return new UpdateReport(mergeCurrencies(new HashMap<String, Currency>(),
					new HashMap<String, Currency>(), hmCurr), null, null);
		}

		/**
		 * Hands the report to the listener.
		 */
		@Override
		protected void onPostExecute(UpdateReport report) {
			listener.onUpdateReport(report);
		}

	}
}
