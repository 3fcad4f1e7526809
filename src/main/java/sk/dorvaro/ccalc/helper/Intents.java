/*
 * Action strings for intents, each under the app's intent.action prefix; the private constructor
 * keeps the class from being instantiated. Intent filters match actions by exact string, so these
 * values must stay identical wherever they are used.
 */
package sk.dorvaro.ccalc.helper;

public final class Intents {

	public static final String LIST =
			"sk.dorvaro.ccalc.intent.action.LIST";
	public static final String ABOUT =
			"sk.dorvaro.ccalc.intent.action.ABOUT";
	public static final String UPDATE =
			"sk.dorvaro.ccalc.intent.action.UPDATE";
	public static final String CALCULATOR =
			"sk.dorvaro.ccalc.intent.action.CALCULATOR";
	public static final String EDIT =
			"sk.dorvaro.ccalc.intent.action.EDIT";
	public static final String PREFERENCES =
			"sk.dorvaro.ccalc.intent.action.PREFERENCES";
	public static final String SET_BASE =
			"sk.dorvaro.ccalc.intent.action.SET_BASE";
	public static final String EDIT_INITIAL =
			"sk.dorvaro.ccalc.intent.action.EDIT_INITIAL";		
	public static final String UPDATE_INITIAL =
			"sk.dorvaro.ccalc.intent.action.UPDATE_INITIAL";
	public static final String UPDATE_FAKE_INITIAL =
				"sk.dorvaro.ccalc.intent.action.UPDATE_FAKE_INITIAL";	
	public static final String UPDATE_FAKE =
			"sk.dorvaro.ccalc.intent.action.UPDATE_FAKE";	
	public static final String TUTORIAL =
			"sk.dorvaro.ccalc.intent.action.TUTORIAL";
	
	
	private Intents() {
		
	}
}
