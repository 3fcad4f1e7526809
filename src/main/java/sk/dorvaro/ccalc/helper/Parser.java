package sk.dorvaro.ccalc.helper;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;

/**********************************************************
 * Class for parsing retrieved html page
 */

public class Parser {

	/**
	 * A null original is replaced by a new map, and entries are added or overwritten by currency
	 * code. An unknown parseType returns null rather than the map.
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
        
        // One scratch object is reused for every line. A fresh Currency is stored so map entries
        // never share it.
        Currency c = new Currency();
        try {
        	is = new BufferedReader( new StringReader(input));
        } catch (Exception e) {
        }
    	try {
    		if(is != null) while((line = is.readLine()) != null) {
    			c.curr = null;
    			c.name = null;
    			c.value = null;
    			c.ivalue = null;
    			
    			// Lines up to and including the <h1> line are skipped.
    			if (line.contains("<h1>")) {
    				headerFound = true;
    				continue;
    			}
    			// Any later line without the expected shape, such as the closing html line,
    			// throws. The catch then ends parsing and keeps the entries already stored.
    			if (headerFound) {
    				
    				String startString = "(";
    				String endString = ")";
    				// For "US dollar (USD) = 1.4537<br />": name is "US dollar" and curr is "USD".
    				// The value text starts three characters past ")", giving " 1.4537", which
    				// parseDouble trims. ivalue is then about 0.6879.
    				c.name = line.substring(0, line.indexOf(startString) - 1);
    				c.curr = line.substring(line.indexOf(startString) + 1, line.indexOf(endString));
    				startString = ")";
    				endString = "<br />";
    				c.value = Double.parseDouble( line.substring(line.indexOf(startString) + 3, line.indexOf(endString)) );
    				// A rate of 0 gives an infinite ivalue, since this is double division.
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
    			// Reset on each iteration because the body reassigns startString for the following
    			// line.
    			startString = "<td><font face=\"Verdana\" size=-1>&nbsp;&nbsp;";
    			endString = "&nbsp;&nbsp;</font></td>";
    			
    			if (line.contains(startString)) {
      				c.curr = null;
        			c.name = null;
        			c.value = null;
        			c.ivalue = null;
        			
        			start = line.indexOf(startString) + startString.length();
        			c.name = line.substring(start, line.indexOf(endString));

        			// The code and rate come from the line right after the name line, and curr is
        			// the three characters after the "/d/" link prefix. At end of input readLine
        			// returns null, and the resulting exception stops parsing.
        			line = is.readLine();
        			startString = "<td align=\"right\"><font face=\"Verdana\" size=-1>&nbsp;<a href=\"/d/";
        			start = line.indexOf(startString) + startString.length();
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

}
