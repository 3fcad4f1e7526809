package sk.dorvaro.ccalcpluss.helper;

/**
 * Intent action names used by the application.
 */
public final class Intents {
	/**
	 * Private constructor, this class only holds constants.
	 */
	private Intents() {
	}

	/**
	 * Intent action names used to start the app's screens. Changing a string here changes the
	 * action that any receiver must declare to match it. The values use the sk.dorvaro.ccalc prefix,
	 * not this package's name.
	 */
	public static final String ACTION_UPDATE = "sk.dorvaro.ccalc.intent.action.UPDATE";
	public static final String ACTION_UPDATE_FAKE = "sk.dorvaro.ccalc.intent.action.UPDATE_FAKE";
	public static final String ACTION_UPDATE_INITIAL = "sk.dorvaro.ccalc.intent.action.UPDATE_INITIAL";
	public static final String ACTION_UPDATE_FAKE_INITIAL = "sk.dorvaro.ccalc.intent.action.UPDATE_FAKE_INITIAL";
	public static final String ACTION_EDIT = "sk.dorvaro.ccalc.intent.action.EDIT";
	public static final String ACTION_EDIT_INITIAL = "sk.dorvaro.ccalc.intent.action.EDIT_INITIAL";
	public static final String ACTION_LIST = "sk.dorvaro.ccalc.intent.action.LIST";
	public static final String ACTION_SET_BASE = "sk.dorvaro.ccalc.intent.action.SET_BASE";
	public static final String ACTION_ABOUT = "sk.dorvaro.ccalc.intent.action.ABOUT";
	public static final String ACTION_PREFERENCES = "sk.dorvaro.ccalc.intent.action.PREFERENCES";
	public static final String ACTION_TUTORIAL = "sk.dorvaro.ccalc.intent.action.TUTORIAL";
	public static final String ACTION_CALCULATOR = "sk.dorvaro.ccalc.intent.action.CALCULATOR";

}
