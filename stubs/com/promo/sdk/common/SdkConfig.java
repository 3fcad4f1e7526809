/*
 * Stand-in for the promo SDK's SdkConfig (the SDK is not served): holds the debug switch; the
 * stand-in has no debug output.
 */
package com.promo.sdk.common;

public final class SdkConfig {
	private static boolean debug;

	private SdkConfig() {
	}

	public static void setDebug(boolean debug) {
		SdkConfig.debug = debug;
	}
}
