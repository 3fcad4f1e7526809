/*
 * Stand-in for Flurry analytics (com.flurry.android.FlurryAgent), which no registry serves in the
 * form the code calls. Sessions and events go nowhere; only the members the code calls.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {}

    public static void onStartSession(Context context, String apiKey) {}

    public static void onEndSession(Context context) {}

    public static void logEvent(String eventId) {}

    public static void logEvent(String eventId, Map<String, String> parameters) {}
}
