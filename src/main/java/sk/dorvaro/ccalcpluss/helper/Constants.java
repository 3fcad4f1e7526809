package sk.dorvaro.ccalcpluss.helper;

public class Constants {

	public static final String WATCH_CODE = "watch.currency.code";
	public static final String WATCH_VALUE = "watch.value";
	public static final String WATCH_ICON = "watch.icon";
	/**
	 * Slot names. saveCurrency appends "_code" or "_value", so slot one stores "currency1_code"
	 * and "currency1_value".
	 */
	public static final String CURRENCY1 = "currency1";
	public static final String CURRENCY2 = "currency2";
	public static final String CURRENCY3 = "currency3";
	public static final String CURRENCY4 = "currency4";
	
	public static final String PARAM_NUMBER = "param.number";
	public static final String PREFS_NAME = "converter.prefs";
	public static final String tag="skhalmiccalcpluss";
	
	private Constants() {	
	}

	/** Run at the end of each phone screen's onStart; nothing in the program gives it work. */
	public static void onActivityStart(android.app.Activity activity) {
	}
}
