/*
 * Stand-in for the promo SDK's StoreLinks (the SDK is not served): the store's app link prefix
 * (a package name follows it) and the store's web page when no store app opens it.
 */
package com.promo.sdk.common;

public final class StoreLinks {
	private StoreLinks() {
	}

	public static String getAppUrlPrefix() {
		return "market://details?id=";
	}

	public static String getFallbackUrl() {
		return "https://play.google.com/store/apps";
	}
}
