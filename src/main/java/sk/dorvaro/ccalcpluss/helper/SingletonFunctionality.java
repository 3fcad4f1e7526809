/*
 * Holds one shared instance with a rates map, a map from currency codes to display names, a number
 * formatter, and a screen-size classifier. getInstance creates the instance on first use with that
 * call's Context. On every call it then rebuilds the formatter's pattern from the decimal-places
 * setting, so the one DecimalFormat returned by getDecimalFormat follows the latest preference for
 * everyone who holds it. The Context and formatter are static; Contexts passed to later
 * getInstance calls are not stored. multiplyToPlainString multiplies three factors with BigDecimal
 * and returns a plain string.
 */
package sk.dorvaro.ccalcpluss.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;

import sk.dorvaro.ccalc.R;

/**
 * Singleton
 */
public final class SingletonFunctionality {
	
	/**
	 * Size classes returned by getScreenSizeClass. The LANDSCAPE_ values are chosen when the
	 * display reports ROTATION_0, the PORTRAIT_ values otherwise.
	 */
	public static final int LANDSCAPE_NORMAL = 1;
	public static final int PORTRAIT_NORMAL = 2;
	public static final int LANDSCAPE_SMALL = 3;
	public static final int PORTRAIT_SMALL = 4;
	public static final int LANDSCAPE_LARGE = 5;
	public static final int PORTRAIT_LARGE = 6;
	
	/**
	 * Static, so every caller of getDecimalFormat shares this one object, and each getInstance
	 * call changes its pattern for all of them.
	 */
	private static DecimalFormat decimalFormat = null;
	
	/**
	 * Set only by the constructor, so createDecimalPattern and getScreenSizeClass always use the
	 * Context from the first getInstance call.
	 */
	private static Context context = null;
	
	private static SingletonFunctionality instance = null;
	private HashMap rates = new HashMap();
	private HashMap currencyNames = new HashMap();
	
	public boolean enabled = false;
	
	private SingletonFunctionality(Context context) {
		decimalFormat = new DecimalFormat();
		SingletonFunctionality.context = context;
		// Replaces the empty map from the field initializer with names read from string resources.
		// They are read once, here, unless setCurrencyNames swaps the map later.
		currencyNames = buildCurrencyNames();
	}
	
	private HashMap buildCurrencyNames() {
		HashMap currencyNames = new HashMap();
		currencyNames.put("USD", context.getString(R.string.cusd));
		currencyNames.put("JPY", context.getString(R.string.cjpy));
		currencyNames.put("BGN", context.getString(R.string.cbgn));
		currencyNames.put("CZK", context.getString(R.string.cczk));
		currencyNames.put("DKK", context.getString(R.string.cdkk));
		currencyNames.put("EEK", context.getString(R.string.ceek));
		currencyNames.put("GBP", context.getString(R.string.cgbp));
		currencyNames.put("HUF", context.getString(R.string.chuf));
		currencyNames.put("LTL", context.getString(R.string.cltl));
		currencyNames.put("LVL", context.getString(R.string.clvl));
		currencyNames.put("PLN", context.getString(R.string.cpln));
		currencyNames.put("RON", context.getString(R.string.cron));
		currencyNames.put("SEK", context.getString(R.string.csek));
		currencyNames.put("CHF", context.getString(R.string.cchf));
		currencyNames.put("NOK", context.getString(R.string.cnok));
		currencyNames.put("HRK", context.getString(R.string.chrk));
		currencyNames.put("RUB", context.getString(R.string.crub));
		currencyNames.put("TRY", context.getString(R.string.ctry));
		currencyNames.put("AUD", context.getString(R.string.caud));
		currencyNames.put("BRL", context.getString(R.string.cbrl));
		currencyNames.put("CAD", context.getString(R.string.ccad));
		currencyNames.put("CNY", context.getString(R.string.ccny));
		currencyNames.put("HKD", context.getString(R.string.chkd));
		currencyNames.put("IDR", context.getString(R.string.cidr));
		currencyNames.put("INR", context.getString(R.string.cinr));
		currencyNames.put("KRW", context.getString(R.string.ckrw));
		currencyNames.put("MXN", context.getString(R.string.cmxn));
		currencyNames.put("MYR", context.getString(R.string.cmyr));
		currencyNames.put("NZD", context.getString(R.string.cnzd));
		currencyNames.put("PHP", context.getString(R.string.cphp));
		currencyNames.put("SGD", context.getString(R.string.csgd));
		currencyNames.put("THB", context.getString(R.string.cthb));
		currencyNames.put("ZAR", context.getString(R.string.czar));
		currencyNames.put("MTL", context.getString(R.string.cmtl));
		currencyNames.put("ARS", context.getString(R.string.cars));
		currencyNames.put("BND", context.getString(R.string.cbnd));
		currencyNames.put("CLP", context.getString(R.string.cclp));
		currencyNames.put("COP", context.getString(R.string.ccop));
		currencyNames.put("ILS", context.getString(R.string.cils));
		currencyNames.put("ISK", context.getString(R.string.cisk));
		currencyNames.put("IRR", context.getString(R.string.cirr));
		currencyNames.put("KZT", context.getString(R.string.ckzt));
		currencyNames.put("LKR", context.getString(R.string.clkr));
		currencyNames.put("LYD", context.getString(R.string.clyd));
		currencyNames.put("OMR", context.getString(R.string.comr));
		currencyNames.put("PKR", context.getString(R.string.cpkr));
		currencyNames.put("QAR", context.getString(R.string.cqar));
		currencyNames.put("SAR", context.getString(R.string.csar));
		currencyNames.put("TTD", context.getString(R.string.cttd));
		currencyNames.put("TWD", context.getString(R.string.ctwd));
		currencyNames.put("VEF", context.getString(R.string.cvef));
		
		return currencyNames;
	}

	public static SingletonFunctionality getInstance(Context context) {
		if(instance == null) {
			instance = new SingletonFunctionality(context);
		}
		if (decimalFormat == null) {
			decimalFormat = new DecimalFormat();
		}
		// Runs on every call, not only the first, so a changed decimal-places setting takes effect
		// the next time any caller asks for the instance.
		decimalFormat.applyPattern(createDecimalPattern());
		return instance;
	}
	
	/**
	 * Builds "0." followed by one zero per decimal place: 2 places gives "0.00", 6 gives
	 * "0.000000", and 0 places gives just "0.". DecimalFormat then always shows exactly that many
	 * fraction digits.
	 */
	private static String createDecimalPattern() {
		String pattern = "0.";
		int maximumDigits = Prefs.getDecimalPlaces(context).intValue();
		for (int i=0; i<maximumDigits; i++) {
			pattern += "0";
		}
		return pattern;
	}
	
	public DecimalFormat getDecimalFormat() {
		return decimalFormat;
	}
	
	
	/**
	 * Multiply all passed rates with BigDecimal algorithm
	 * @return String: the result in a plain String-format (to be parsable)
	 */
	public String multiplyToPlainString(Double multiplicand, Double multiplier1, Double multiplier2) {
		// Returned as is when any of the three factors is null.
		String result = "1.0";
		if (multiplicand != null && multiplier1 != null && multiplier2 != null) { 
			// BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 rather than its
			// binary expansion. For example, 0.1 × 2.0 × 3.0 gives scale 3 and the result "0.600".
			BigDecimal multiplicand_BD = BigDecimal.valueOf(multiplicand.doubleValue());
			BigDecimal multiplier1_BD = BigDecimal.valueOf(multiplier1.doubleValue());
			BigDecimal multiplier2_BD = BigDecimal.valueOf(multiplier2.doubleValue());
			BigDecimal product = multiplicand_BD.multiply(multiplier1_BD).multiply(multiplier2_BD);
			result = product.toPlainString();
		}
		return result;
	}

	/**
	 * @return the rates
	 */
	public HashMap getRates() {
		return rates;
	}

	/**
	 * @param rates the rates to set
	 */
	public void setRates(HashMap rates) {
		// Stores the caller's map itself, so later changes made through either reference are seen
		// by both.
		this.rates = rates;
	}

	/**
	 * @return the currencyNames
	 */
	public HashMap getCurrencyNames() {
		return currencyNames;
	}

	/**
	 * @param currencyNames the currencyNames to set
	 */
	public void setCurrencyNames(HashMap currencyNames) {
		this.currencyNames = currencyNames;
	}
	
	/**
	 * Multiplies display pixels by density and compares the result against 320 and 450: the width
	 * at ROTATION_0, the height otherwise. Width 480 at density 1.5 gives 720, above 450, so
	 * LANDSCAPE_LARGE; width 240 at density 1.0 gives 240, below 320, so LANDSCAPE_SMALL. Values
	 * from 320 to 450 give the NORMAL class.
	 */
	public int getScreenSizeClass() {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		if (display.getOrientation() == Surface.ROTATION_0) {
			if (display.getWidth() * metrics.density < 320f) {
				return LANDSCAPE_SMALL;
			} else if (display.getWidth() * metrics.density > 450f) {
				return LANDSCAPE_LARGE;
			}
			return LANDSCAPE_NORMAL;
		} else {
			if (display.getHeight() * metrics.density < 320f) {
				return PORTRAIT_SMALL;
			} else if (display.getHeight() * metrics.density > 450f) {
				return PORTRAIT_LARGE;
			}
			return PORTRAIT_NORMAL;
		}
	}
	
}
