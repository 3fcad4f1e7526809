/*
 * Turns downloaded rate text into maps keyed by currency code. parse dispatches on the
 * CurrenciesGetter source codes to parseECB or parseSource2, which add helper Currency entries to
 * the caller's map, or to a new one, and return it. parseXRates, parseYahoo, parseServer and
 * parseAssets instead build fresh maps of sk.dorvaro.ccalc.objects.Currency through put, which
 * stores a BigDecimal rate, its reciprocal and the current time and drops zero rates. Malformed
 * input ends a parse or skips a line rather than throwing; only parseAssets passes I/O errors on.
 */
package sk.dorvaro.ccalc.helper;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;

/**********************************************************
 * Class for parsing retrieved html page
 */

public class Parser {

	/**
	 * An unknown parseType returns null; a null original with a known type yields a new map, and a
	 * code already present in original is replaced.
	 */
	public HashMap<String, Currency> parse(String page, int parseType, HashMap<String, Currency> original){
		HashMap<String, Currency> output = null;
		
		if  (original == null) original = new HashMap<String, Currency>();
		
		switch (parseType) {
		case CurrenciesGetter.ECB:
			output = parseECB(page, original);
			break;
		case CurrenciesGetter.SOURCE2:
			output = parseSource2(page, original);
			break;
		default:
		}

		return output;
	}
	
	
	
	private HashMap<String,Currency> parseECB(String input, HashMap<String,Currency> original) {
        BufferedReader is = null;
        String line;
        boolean headerFound = false;
        
        // One scratch Currency is reused for every line, and a fresh copy is stored so map entries
        // don't share it.
        Currency c = new Currency();
        try {
        	is = new BufferedReader( new StringReader(input));
        } catch (Exception e) {
        }
    	try {
    		// Every line after the first <h1> line is read as a currency; the first one that
    		// doesn't fit, such as the closing </body> line, throws and ends the loop, keeping the
    		// entries already added.
    		if(is != null) while((line = is.readLine()) != null) {
    			c.curr = null;
    			c.name = null;
    			c.value = null;
    			c.ivalue = null;
    			
    			if (line.contains("<h1>")) {
    				headerFound = true;
    				continue;
    			}
    			if (headerFound) {
    				
    				String startString = "(";
    				String endString = ")";
    				// For "US dollar (USD) = 1.4537<br />": name is the text before the space
    				// ahead of "(", curr is USD, and the value text starts at the space after =
    				// and runs to <br />, which parseDouble accepts, giving ivalue about 0.6879.
    				c.name = line.substring(0, line.indexOf(startString) - 1);
    				c.curr = line.substring(line.indexOf(startString) + 1, line.indexOf(endString));
    				startString = ")";
    				endString = "<br />";
    				c.value = Double.parseDouble( line.substring(line.indexOf(startString) + 3, line.indexOf(endString)) );
    				// A zero rate gives Infinity here, not an exception.
    				c.ivalue = 1 / c.value;
    				
    				original.put(c.curr, new Currency(c.curr, c.name, c.value, c.ivalue));
    			}	
    		}
    	} catch (Exception e) {
    	}
        	
		return original;
	}
	
	private HashMap<String,Currency> parseSource2(String page, HashMap<String,Currency> original) {
        BufferedReader is = null;
        String line;
        Currency c = new Currency();
        String startString, endString;
        int start;
        
        try {
        	is = new BufferedReader( new StringReader(page));
        } catch (Exception e) {
        }
        try {
    		if(is != null) while((line = is.readLine()) != null) {
    			// Reset on each line because the pair handling below overwrites startString and
    			// endString.
    			startString = "<td><font face=\"Verdana\" size=-1>&nbsp;&nbsp;";
    			endString = "&nbsp;&nbsp;</font></td>";
    			
    			if (line.contains(startString)) {
      				c.curr = null;
        			c.name = null;
        			c.value = null;
        			c.ivalue = null;
        			
        			start = line.indexOf(startString) + startString.length();
        			c.name = line.substring(start, line.indexOf(endString));

        			// The code and rate sit on the row after the name, so a pair is consumed at
        			// once; if the name row is last, readLine returns null and the next call
        			// throws, ending the parse with the entries so far.
        			line = is.readLine();
        			startString = "<td align=\"right\"><font face=\"Verdana\" size=-1>&nbsp;<a href=\"/d/";
        			start = line.indexOf(startString) + startString.length();
        			// The code is the three characters right after the /d/ link prefix.
        			c.curr = line.substring(start, start+3);

        			startString = "/EUR/graph120.html\" class=\"menu\">";
        			endString = "</a>&nbsp;</font></td>";
        			start = line.indexOf(startString) + startString.length();
        			c.value = Double.parseDouble( line.substring(start, line.indexOf(endString)) );
        			c.ivalue = 1 / c.value;

        			original.put(c.curr, new Currency(c.curr, c.name, c.value, c.ivalue));
    			}
    		}
    	} catch (Exception e) {
    	}
        
        return original;
	}


	// Parsers of the update engine (Updater): each gives EUR-based rates by code.

	private static final String XRATES_LINK = "/graph/?from=EUR&amp;to=";

	/**
	 * The x-rates table: a line "<td>US Dollar</td>" names the currency whose link follows on a
	 * later line, ".../graph/?from=EUR&amp;to=USD'>1.082300</a>". Zero rates are skipped.
	 */
	public HashMap<String, sk.dorvaro.ccalc.objects.Currency> parseXRates(String html) {
		HashMap<String, sk.dorvaro.ccalc.objects.Currency> map = new HashMap<String, sk.dorvaro.ccalc.objects.Currency>();
		// Holds the latest line without the link, so the name comes from the closest preceding
		// line and stays empty unless that line holds <td>...</td>.
		String lastLine = "";
		for (String line : html.split("\n")) {
			int pos = line.indexOf(XRATES_LINK);
			if (pos < 0) {
				lastLine = line;
				continue;
			}
			try {
				// For "...to=USD'>1.082300</a>": the code is the 3 characters after the link, and
				// the rate starts 5 past it, skipping the code, the quote and >, and runs to </a>.
				String code = line.substring(pos + XRATES_LINK.length(), pos + XRATES_LINK.length() + 3);
				String rate = line.substring(pos + XRATES_LINK.length() + 5, line.indexOf("</a>"));
				String name = "";
				if (lastLine.contains("<td>") && lastLine.contains("</td>"))
					name = lastLine.substring(lastLine.indexOf("<td>") + 4, lastLine.indexOf("</td>"));
				put(map, code, name, rate);
			} catch (Exception e) {
				// line skipped
			}
		}
		return map;
	}

	/** The Yahoo CSV: lines "EUR to USD",1.0823; names from the string c + lower-case code. */
	public HashMap<String, sk.dorvaro.ccalc.objects.Currency> parseYahoo(android.content.Context context, String csv) {
		HashMap<String, sk.dorvaro.ccalc.objects.Currency> map = new HashMap<String, sk.dorvaro.ccalc.objects.Currency>();
		for (String line : csv.split("\n")) {
			int pos = line.indexOf("EUR to ");
			if (pos < 0) continue;
			try {
				// For "EUR to USD",1.0823: the code is the 3 characters after "EUR to ", and the
				// rate starts 12 past pos, skipping the code, the closing quote and the comma.
				String code = line.substring(pos + 7, pos + 10);
				put(map, code, localName(context, code), line.substring(pos + 12).trim());
			} catch (Exception e) {
				// line skipped
			}
		}
		return map;
	}

	/** The rates server: one line "CODE;rate" per currency; names from the string c + code. */
	public HashMap<String, sk.dorvaro.ccalc.objects.Currency> parseServer(android.content.Context context, String data) {
		HashMap<String, sk.dorvaro.ccalc.objects.Currency> map = new HashMap<String, sk.dorvaro.ccalc.objects.Currency>();
		for (String line : data.split("\n")) {
			String[] parts = line.trim().split(";");
			// Only lines with exactly two ;-separated fields and a three-character code count;
			// blank lines split into one field and are skipped. The key is upper-cased, and
			// localName lower-cases the code itself.
			if (parts.length != 2 || parts[0].length() != 3) continue;
			try {
				put(map, parts[0].toUpperCase(), localName(context, parts[0]), parts[1]);
			} catch (Exception e) {
				// line skipped
			}
		}
		return map;
	}

	/** The bundled rates, asset currencies.txt, in the server's format. */
	public HashMap<String, sk.dorvaro.ccalc.objects.Currency> parseAssets(android.content.Context context) throws java.io.IOException {
		// I/O errors opening or reading the asset reach the caller; the text is rebuilt line by
		// line and handed to parseServer.
		BufferedReader reader = new BufferedReader(new java.io.InputStreamReader(context.getAssets().open("currencies.txt")));
		StringBuilder sb = new StringBuilder();
		for (String line; (line = reader.readLine()) != null; ) sb.append(line).append('\n');
		reader.close();
		return parseServer(context, sb.toString());
	}

	/**
	 * A missing c-plus-code string gives id 0 and an empty name instead of an exception.
	 */
	private static String localName(android.content.Context context, String code) {
		int id = context.getResources().getIdentifier("sk.dorvaro.ccalc:string/c" + code.toLowerCase(), null, null);
		return id == 0 ? "" : context.getString(id);
	}

	private static void put(HashMap<String, sk.dorvaro.ccalc.objects.Currency> map, String code, String name, String rate) {
		// A bad number throws here and the caller skips that line; the reciprocal is rounded
		// half-even to 9 places, e.g. 1.0823 gives 0.923958237.
		java.math.BigDecimal value = new java.math.BigDecimal(rate.trim());
		if (value.signum() == 0) return;
		map.put(code, new sk.dorvaro.ccalc.objects.Currency(code, name, value,
				java.math.BigDecimal.ONE.divide(value, 9, java.math.RoundingMode.HALF_EVEN), false, true,
				System.currentTimeMillis()));
	}
}
