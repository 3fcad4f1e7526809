/*
 * Wraps Flurry analytics calls in static helpers so callers log named events, optionally with a
 * string map of parameters. startSessionAndLogEvent opens the session, while the other helpers
 * only forward events to Flurry.
 */
package sk.dorvaro.ccalc.helper;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class Analytics {

	/**
	 * Opens the session with the key from Constants and logs the first event in the same call.
	 */
	public static void startSessionAndLogEvent(Context context, String eventToLog) {
		FlurryAgent.onStartSession(context, Constants.FLURRY_API_KEY);
		FlurryAgent.logEvent(eventToLog);
	}

	public static void logEvent(String eventToLog) {
		FlurryAgent.logEvent(eventToLog);
	}

	public static void logEventWithParams(String eventToLog, HashMap hashMapWithParams) {
		FlurryAgent.logEvent(eventToLog, hashMapWithParams);
	}

	/**
	 * Each of the two helpers below builds a one-entry map and logs it under a fixed event name.
	 */
	public static void logGoogleServicesDisabled() {
		HashMap<String, String> hashMap = new HashMap<String, String>(1);
		hashMap.put("google services", "false");
		Analytics.logEventWithParams("settings", hashMap);
	}

	public static void logUpgradeCancelled() {
		HashMap<String, String> hashMap = new HashMap<String, String>(1);
		hashMap.put("upgrade", "cancelled");
		Analytics.logEventWithParams("utils", hashMap);
	}
}
