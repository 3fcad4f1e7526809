package sk.dorvaro.ccalcpluss.helper;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.util.HashMap;

/**
 * Parser-Class to fetch and parse currency rates.
 */
public class Parser {
	/**
	 * Main method to parse the given String in one of the supported formats.
	 * 
	 * @param input
	 *            String, that contains the currency informations
	 * @param format
	 *            format of the input, 1 or 2
	 * @param currencies
	 *            already defined currencies that should be overwritten
	 * @return HashMap, or null for an unknown format
	 */
	public HashMap parseRates(String input, int format, HashMap currencies) {
		// A null map is replaced by an empty one, so formats 1 and 2 always return a map. Any
		// other format returns null.
		if (currencies == null)
			currencies = new HashMap();
		HashMap returnList = null;
		
		switch(format){
		case 1:
			returnList = parseFormatOne(input,currencies);
			break;
		case 2:
			returnList = parseFormatTwo(input,currencies);
			break;
		}
			
		return returnList;
	}
	
	private HashMap parseFormatOne(String input, HashMap currencies){
		
		Currency currency = new Currency();
		boolean cInfos = false;
		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new StringReader(input));
		} catch (Exception e) {
		}

		if (reader != null)
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// currency is only a scratch holder. Each line stores a fresh Currency, so map
					// entries never share one object.
					currency.code = null;
					currency.name = null;
					currency.rate = null;
					currency.inverseRate = null;
					if (line.contains("<h1>")) {
						cInfos = true;
					} else if (cInfos) {
						// Expected line shape, for example "Dollar (USD): 1,25<br />". This gives
						// name "Dollar" (ending one character before "("), code "USD", and rate
						// 1.25, read from three characters after ")". The comma is turned into a
						// dot before parsing. A line of another shape is logged and skipped.
						try {
							currency.name = line.substring(0, line.indexOf("(") - 1);
							currency.code = line.substring(line.indexOf("(") + 1, line.indexOf(")"));
							currency.rate = Double.parseDouble(line.substring(line.indexOf(")") + 3,
									line.indexOf("<br />")).replace(',', '.'));
							// Double division, so a zero rate yields Infinity rather than an
							// exception.
							currency.inverseRate = 1 / currency.rate;

							// add currency
							currencies.put(currency.code, new Currency(currency.code, currency.name, currency.rate,
									currency.inverseRate));
						} catch (Exception e) {
							Log.e("sk.dorvaro.ccalc", "could not parse: " + line, e);
						}
					}
				}
			} catch (Exception ex) {
			}
		return currencies;
	}
	
	private HashMap parseFormatTwo(String input, HashMap currencies){
		
		Currency currency = new Currency();
		BufferedReader reader = null;
		

		// Our input is a string, so we read it through a StringReader,
		// wrapped in a BufferedReader for line based reading.

		try {
			reader = new BufferedReader(new StringReader(input));

		} catch (Exception e) {
		}

		// Read all lines
		if (reader != null)
			try {
				String line;
				while ((line = reader.readLine()) != null) {

					if (line.contains("<td><font face=\"Verdana\" size=-1>&nbsp;&nbsp;")) {
						currency.code = null;
						currency.name = null;
						currency.rate = null;
						currency.inverseRate = null;

						currency.name = line.substring(
								line.indexOf("<td><font face=\"Verdana\" size=-1>&nbsp;&nbsp;")
										+ "<td><font face=\"Verdana\" size=-1>&nbsp;&nbsp;"
												.length(), line.indexOf("&nbsp;&nbsp;</font></td>"));

						// the code and the rate are on the following line
						line = reader.readLine();

						// The code is exactly the three characters after the link prefix. If the
						// following line is missing, readLine returns null, the call here throws,
						// and parsing stops.
						currency.code = line
								.substring(
										line.indexOf("<td align=\"right\"><font face=\"Verdana\" size=-1>&nbsp;<a href=\"/d/")
												+ "<td align=\"right\"><font face=\"Verdana\" size=-1>&nbsp;<a href=\"/d/"
														.length(),
										line.indexOf("<td align=\"right\"><font face=\"Verdana\" size=-1>&nbsp;<a href=\"/d/")
												+ "<td align=\"right\"><font face=\"Verdana\" size=-1>&nbsp;<a href=\"/d/"
														.length() + 3);

						currency.rate = Double
								.parseDouble(line
										.substring(
												line.indexOf("/EUR/graph120.html\" class=\"menu\">")
														+ "/EUR/graph120.html\" class=\"menu\">"
																.length(),
												line.indexOf("</a>&nbsp;</font></td>")).replace(',',
										'.'));
						currency.inverseRate = 1 / currency.rate;

						// add currency
						currencies.put(currency.code, new Currency(currency.code, currency.name, currency.rate,
								currency.inverseRate));
					}
				}
			} catch (Exception ex) {
			}
		return currencies;
	}
	
	/**
	 * fetch currency rates from x-rates
	 * 
	 * @return map of currency code to Currency
	 */
	public HashMap fetchXRates() {
		HashMap currencies = new HashMap();
		String line, code, name;
		// last line that did not contain a rate, holds the currency name
		String last_line = "";

		// A failing rate line is logged and skipped. A failing connection or read returns whatever
		// was collected so far, possibly an empty map, and the stream is closed either way.
		BufferedReader reader = null;
		try {
			URL url = new URL("http://www.x-rates.com/table/?from=EUR");
			reader = new BufferedReader(new InputStreamReader(url.openStream()));
			while ((line = reader.readLine()) != null) {
				if (line.contains("/graph/?from=EUR&amp;to=")) {
					try {
						name = "";
						// The code is the three characters after "to=". The rate starts five
						// characters after the prefix (the code plus two more characters) and runs
						// to "</a>".
						code = line.substring(line.indexOf("/graph/?from=EUR&amp;to=")
								+ "/graph/?from=EUR&amp;to=".length(), line.indexOf("/graph/?from=EUR&amp;to=")
								+ "/graph/?from=EUR&amp;to=".length() + 3);
						String rate = line.substring(line.indexOf("/graph/?from=EUR&amp;to=")
								+ "/graph/?from=EUR&amp;to=".length() + 5, line.indexOf("</a>"));
						try {
							// The name comes from the last line without a rate link, taken between
							// "<td>" and "</td>". If that fails, the name stays empty.
							name = last_line.substring(last_line.indexOf("<td>") + 4, last_line.indexOf("</td>"));
						} catch (Exception e) {
							// no name
						}

						// Zero rates are skipped, so no entry gets an infinite inverse rate.
						if (!"0.00".equals(rate) && Double.parseDouble(rate) != 0.0) {
							currencies.put(code, new Currency(code, name, Double.parseDouble(rate), 1 / Double
									.parseDouble(rate)));
						}

					} catch (Exception e) {
						Log.e("sk.dorvaro.ccalc", "could not parse: " + line, e);
					}
				} else {
					last_line = line;
				}
			}
		} catch (Exception e) {
			Log.e("sk.dorvaro.ccalc", "could not parse: ", e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
		}
		return currencies;
	}
	
	/**
	 * fetch currency rates from the Yahoo finance csv service, the currency
	 * names are taken from the string resources
	 * 
	 * @return map of currency code to Currency
	 */
	public HashMap fetchYahooRates(Context context) {
		HashMap currencies = new HashMap();
		String line, currencyName, price, code;
		BufferedReader reader = null;
		try {
			URL url = new URL(
					"http://download.finance.yahoo.com/d/quotes.csv?s=EURGBP=X,EURUSD=X,EURAUD=X,EURCAD=X,EURCHF=X,EURCNY=X,EURHKD=X,EURIDR=X,EURINR=X,EURJPY=X,EURTHB=X,EURALL=X,EURDZD=X,EURXAL=X,EURARS=X,EURAWG=X,EURBSD=X,EURBHD=X,EURBDT=X,EURBBD=X,EURBYR=X,EURBZD=X,EURBMD=X,EURBTN=X,EURBOB=X,EURBWP=X,EURBRL=X,EURBND=X,EURBGN=X,EURBIF=X,EURKHR=X,EURCVE=X,EURKYD=X,EURXOF=X,EURXAF=X,EURCLP=X,EURCOP=X,EURKMF=X,EURXCP=X,EURCRC=X,EURHRK=X,EURCUP=X,EURCZK=X,EURDKK=X,EURDJF=X,EURDOP=X,EURXCD=X,EURECS=X,EUREGP=X,EURSVC=X,EURERN=X,EUREEK=X,EURETB=X,EURFKP=X,EURFJD=X,EURGMD=X,EURGHC=X,EURGIP=X,EURXAU=X,EURGTQ=X,EURGNF=X,EURGYD=X,EURHTG=X,EURHNL=X,EURHUF=X,EURISK=X,EURIRR=X,EURIQD=X,EURILS=X,EURJMD=X,EURJOD=X,EURKZT=X,EURKES=X,EURKRW=X,EURKWD=X,EURLAK=X,EURLVL=X,EURLBP=X,EURLSL=X,EURLRD=X,EURLYD=X,EURLTL=X,EURMOP=X,EURMKD=X,EURMWK=X,EURMYR=X,EURMVR=X,EURMTL=X,EURMRO=X,EURMUR=X,EURMXN=X,EURMDL=X,EURMNT=X,EURMAD=X,EURMMK=X,EURNAD=X,EURNPR=X,EURANG=X,EURTRY=X,EURNZD=X,EURNIO=X,EURNGN=X,EURKPW=X,EURNOK=X,EUROMR=X,EURXPF=X,EURPKR=X,EURXPD=X,EURPAB=X,EURPGK=X,EURPYG=X,EURPEN=X,EURPHP=X,EURXPT=X,EURPLN=X,EURQAR=X,EURRON=X,EURRUB=X,EURRWF=X,EURWST=X,EURSTD=X,EURSAR=X,EURSCR=X,EURSLL=X,EURXAG=X,EURSGD=X,EURSKK=X,EURSIT=X,EURSBD=X,EURSOS=X,EURZAR=X,EURLKR=X,EURSHP=X,EURSDG=X,EURSZL=X,EURSEK=X,EURSYP=X,EURTWD=X,EURTZS=X,EURTOP=X,EURTTD=X,EURTND=X,EURAED=X,EURUGX=X,EURUAH=X,EURUYU=X,EURVUV=X,EURVEF=X,EURVND=X,EURYER=X,EURZMK=X,EURZWD=X&f=nl1&e=.csv");

			reader = new BufferedReader(new InputStreamReader(url.openStream()));
			while ((line = reader.readLine()) != null) {
				if (line.contains("EUR to ")) {
					try {
						code = line.substring(line.indexOf("EUR to ") + "EUR to ".length(), line.indexOf("EUR to ")
								+ "EUR to ".length() + 3);
						// The price runs from five characters after "EUR to " (the code plus two
						// more characters) to the end of the line.
						price = line.substring(line.indexOf("EUR to ") + "EUR to ".length() + 5, line.length());
						// The name is looked up as a string resource, for example "USD" becomes
						// "cusd". An unknown name gives id 0, getString throws, and the name stays
						// empty.
						String rsrcId = "c" + code.toLowerCase();
						int id = context.getResources().getIdentifier("sk.dorvaro.ccalc:string/" + rsrcId, null, null);
						currencyName = "";
						try {
							currencyName = context.getResources().getString(id);
						} catch (Exception e) {
							// no currency name
						}
						currencies.put(code, new Currency(code, currencyName, Double.parseDouble(price), 1 / Double
								.parseDouble(price)));

					} catch (Exception e) {
						Log.e("sk.dorvaro.ccalc", "could not parse: " + line, e);
					}
				}
			}
		} catch (Exception e) {
			Log.e("sk.dorvaro.ccalc", "could not parse: ", e);
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (Exception e) {
			}
		}
		return currencies;
	}
	

}
