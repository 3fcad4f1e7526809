/*
 * Holds app-wide constants: keys, ids, modes, timing, limits and lookup strings shared by other
 * classes.
 */
package sk.dorvaro.ccalc.helper;

public class Constants {

	public static final String APP_TAG = "skhalmiccalc";

	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	public static final String AD_UNIT_ID = "YOUR_AD_UNIT_ID";

	public static final int MODE_NONE = 0;
	public static final int MODE_SINGLE = 1;
	public static final int MODE_DOUBLE = 2;
	/**
	 * The default mode is MODE_NONE, the value 0.
	 */
	public static final int DEFAULT_MODE = MODE_NONE;

	public static final long DELAY_MS = 2500L;

	public static final int VERSION_CODE = 110;

	public static final int NOTIFICATION_ID = 123456789;

	/**
	 * 24*60*60*1000 = 86,400,000, which fits in an int.
	 */
	public static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

	public static final int INVALID_ID = -1;

	public static final int MAX_ITEMS = 10;

	public static final String SIGNATURE_HASH = "YOUR_SIGNATURE_HASH";

	public static final String CURRENCY_CODE_KEY = "currency.code";

	public static final String HISTORY_URL_TEMPLATE = ("http://ichart.yahoo.com/table.csv?s=XXX=x");

	/**
	 * One string of three-letter codes separated by semicolons.
	 */
	public static final String UNSUPPORTED_CURRENCY_CODES = "ANG;AZN;BAM;BMD;BTC;BTN;BYR;CLF;DEM;DJF;ECS;ERN;FKP;FRF;GEL;GIP;IEP;ITL;KGS;KPW;MNT;MXV;SBD;SIT;SRD;TJS;TOP;USD;VUV;WST;XAG;XAU;XCD;XCP;XPD;XPT;ZMK;ZMW";

	/**
	 * The three watch keys share the "watch." prefix.
	 */
	public static final String WATCH_CURRENCY_CODE_KEY = "watch.currency.code";
	public static final String WATCH_VALUE_KEY = "watch.value";
	public static final String WATCH_ICON_KEY = "watch.icon";

}
