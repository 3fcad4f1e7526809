/*
 * Keeps one shared instance, built on the first getInstance call from that call's Context, which
 * is stored statically and used for every later lookup. It holds a map from currency codes to
 * names read from string resources, a replaceable report map, a public updateRunning flag and a
 * shared DecimalFormat. The format's pattern is rebuilt from the decimal-places preference on
 * every getInstance call. It also sorts the current screen into one of six size and orientation
 * categories.
 */
package sk.dorvaro.ccalc.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.text.DecimalFormat;
import java.util.HashMap;

import sk.dorvaro.ccalc.R;

public final class SingletonFunctionality {
	
	/**
	 * Static so that the static generatePattern can read preferences. It is set only when the
	 * instance is first built, so Contexts passed to later getInstance calls are not stored.
	 */
	private static Context context;
	private static SingletonFunctionality instance = null;
	/**
	 * Starts empty and is only replaced as a whole through setReport; nothing in this class reads
	 * it.
	 */
	private HashMap<String, Object> report = new HashMap<String, Object>();
	private HashMap<String, String> slovakCurrNames = new HashMap<String, String>();
	/**
	 * Static and shared by all callers, so a pattern applied by one getInstance call changes what
	 * every holder of getFormat() produces.
	 */
	private static DecimalFormat format;
	public boolean updateRunning = false;
	
	/**
	 * Category codes returned by getDisplayType; -1 is never returned because every branch there
	 * assigns one of these.
	 */
	public static final int NORMAL_PORTRAIT = 1;
	public static final int NORMAL_LANDSCAPE = 2;
	public static final int SMALL_PORTRAIT = 3;
	public static final int SMALL_LANDSCAPE = 4;
	public static final int BIG_PORTRAIT = 5;
	public static final int BIG_LANDSCAPE = 6;

	private SingletonFunctionality(Context c) {
		format = new DecimalFormat();
		context = c;
		slovakCurrNames = getNames();
	}
	
	/**
	 * Maps each three-letter code to its resource string, so the names follow the device's
	 * resource locale at the moment the instance is built, not any later change.
	 */
	private HashMap<String, String> getNames() {
		HashMap<String, String> currs = new HashMap<String, String>();
		currs.put("USD", context.getString(R.string.cusd));
		currs.put("JPY", context.getString(R.string.cjpy));
		currs.put("BGN", context.getString(R.string.cbgn));
		currs.put("CZK", context.getString(R.string.cczk));
		currs.put("DKK", context.getString(R.string.cdkk));
		currs.put("EEK", context.getString(R.string.ceek));
		currs.put("GBP", context.getString(R.string.cgbp));
		currs.put("HUF", context.getString(R.string.chuf));
		currs.put("LTL", context.getString(R.string.cltl));
		currs.put("LVL", context.getString(R.string.clvl));
		currs.put("PLN", context.getString(R.string.cpln));
		currs.put("RON", context.getString(R.string.cron));
		currs.put("SEK", context.getString(R.string.csek));
		currs.put("CHF", context.getString(R.string.cchf));
		currs.put("NOK", context.getString(R.string.cnok));
		currs.put("HRK", context.getString(R.string.chrk));
		currs.put("RUB", context.getString(R.string.crub));
		currs.put("TRY", context.getString(R.string.ctry));
		currs.put("AUD", context.getString(R.string.caud));
		currs.put("BRL", context.getString(R.string.cbrl));
		currs.put("CAD", context.getString(R.string.ccad));
		currs.put("CNY", context.getString(R.string.ccny));
		currs.put("HKD", context.getString(R.string.chkd));
		currs.put("IDR", context.getString(R.string.cidr));
		currs.put("INR", context.getString(R.string.cinr));
		currs.put("KRW", context.getString(R.string.ckrw));
		currs.put("MXN", context.getString(R.string.cmxn));
		currs.put("MYR", context.getString(R.string.cmyr));
		currs.put("NZD", context.getString(R.string.cnzd));
		currs.put("PHP", context.getString(R.string.cphp));
		currs.put("SGD", context.getString(R.string.csgd));
		currs.put("THB", context.getString(R.string.cthb));
		currs.put("ZAR", context.getString(R.string.czar));
		currs.put("MTL", context.getString(R.string.cmtl));
		currs.put("ARS", context.getString(R.string.cars));
		currs.put("BND", context.getString(R.string.cbnd));
		currs.put("CLP", context.getString(R.string.cclp));
		currs.put("COP", context.getString(R.string.ccop));
		currs.put("ILS", context.getString(R.string.cils));
		currs.put("ISK", context.getString(R.string.cisk));
		currs.put("IRR", context.getString(R.string.cirr));
		currs.put("KZT", context.getString(R.string.ckzt));
		currs.put("LKR", context.getString(R.string.clkr));
		currs.put("LYD", context.getString(R.string.clyd));
		currs.put("OMR", context.getString(R.string.comr));
		currs.put("PKR", context.getString(R.string.cpkr));
		currs.put("QAR", context.getString(R.string.cqar));
		currs.put("SAR", context.getString(R.string.csar));
		currs.put("TTD", context.getString(R.string.cttd));
		currs.put("TWD", context.getString(R.string.ctwd));
		currs.put("VEF", context.getString(R.string.cvef));
		
		return currs;
	}
	
	public static SingletonFunctionality getInstance(Context c) {
		 if (instance == null) {
			 instance = new SingletonFunctionality(c);
		 }
		 // Recreates the format if it is null, then reapplies the pattern on every call, so a
		 // changed decimal preference takes effect on the next getInstance call.
		 if (format == null) {
			 format = new DecimalFormat();
		 }
		  format.applyPattern(generatePattern());
		 return instance;
	}
	
	/**
	 * Builds "0." followed by one "0" per preferred decimal, e.g. 3 decimals gives "0.000" and 0
	 * decimals leaves "0.".
	 */
	private static String generatePattern() {
		String pattern = "0.";
		int decimals = Prefs.getDecimal(context);
		for (int j = 0; j < decimals; j++) {
			pattern += "0";
		}
		return pattern;
	}
	
	public DecimalFormat getFormat() {
		return format;
	}
	
	/**
	 * Multiplies all three values and returns the raw double text without the shared format, e.g.
	 * 10 * 2.0 * 0.5 gives "10.0". A null argument fails on unboxing.
	 */
	public String convertCurrency(Double amount, Double sourceValue, Double targetIValue) {
		return String.valueOf(amount*sourceValue*targetIValue);
	}
	
	public HashMap<String, Object> getReport() {
		return report;
	}

	public void setReport(HashMap<String, Object> report) {
		this.report = report;
	}

	public HashMap<String, String> getSlovakCurrNames() {
		return slovakCurrNames;
	}

	public void setSlovakCurrNames(HashMap<String, String> slovakCurrNames) {
		this.slovakCurrNames = slovakCurrNames;
	}
	
	/**
	 * Portrait means rotation 0 only; any other rotation, including 180, is treated as landscape
	 * and measured by height instead of width.
	 */
	public int getDisplayType() {
		WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
		Display disp = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		disp.getMetrics(dm);
		int orientation = disp.getOrientation();
		int retType = -1;
		if (orientation == Surface.ROTATION_0) {
			// Pixel width multiplied by density is compared with 320 and 450, e.g. 480 px at
			// density 1.5 gives 720, which is BIG_PORTRAIT. A product of exactly 320 or 450 falls
			// to NORMAL.
			if (disp.getWidth()*dm.density < 320) {
				retType = SMALL_PORTRAIT;
			}
			else if (disp.getWidth()*dm.density > 450) {
				retType = BIG_PORTRAIT;
			}
			else {
				retType = NORMAL_PORTRAIT;
			}
		}
		else {
			if (disp.getHeight()*dm.density < 320) {
				retType = SMALL_LANDSCAPE;
			}
			else if (disp.getHeight()*dm.density > 450) {
				retType = BIG_LANDSCAPE;
			}
			else {
				retType = NORMAL_LANDSCAPE;
			}
		}
		return retType;
	}

}
