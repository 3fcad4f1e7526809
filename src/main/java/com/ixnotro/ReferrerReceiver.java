/*
 * Handles the install referrer broadcast. It parses the referrer as ampersand-separated key=value
 * pairs and initialises AppCatalog when both sdkkey and a numeric app_id are present. It then
 * stores the raw referrer, the key and the id in the default shared preferences.
 */
package com.ixnotro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// forces the extras to be unparcelled so a malformed bundle is rejected here
				extras.containsKey(null);
			}
		} catch (Exception e) {
			// Any exception while reading the extras ends handling without storing anything.
			return;
		}

		final String action = intent.getAction();
		if (action.equals("com.android.vending.INSTALL_REFERRER")) {
			String referrer = intent
					.getStringExtra("referrer");

			if (referrer == null || referrer.length() == 0) {

				Log.e("Install Referrer", "No Referrer found");
			} else {
				String[] referrers = referrer.split("&");
				String[] keyValue;

				Map<String, String> referrerMap = new HashMap<String, String>();

				// Example: "sdkkey=abc&app_id=7&x" gives sdkkey=abc and app_id=7; "x", "a=" and
				// "a=b=c" are skipped because split does not give exactly two parts.
				for (String value : referrers) {
					keyValue = value.split("=");
					if (keyValue.length != 2)
						continue;
					else {
						referrerMap.put(keyValue[0], keyValue[1]);
					}
				}

				String sdkKey = referrerMap.get("sdkkey");
				int appId = -1;
				try {
					// Integer.valueOf(null) also throws NumberFormatException, so a missing app_id
					// lands in the catch as well.
					appId = Integer.valueOf(referrerMap.get("app_id"));
				} catch (NumberFormatException e) {
					// appId stays -1 when missing or not a number
				}

				if (sdkKey != null && appId != -1) {
					AppCatalog.init(appId, sdkKey);
				}

				SharedPreferences sharedPref = PreferenceManager
						.getDefaultSharedPreferences(context);

				SharedPreferences.Editor edit = sharedPref.edit();
				edit.putString("Referrer", referrer);
				edit.putString("sdkKey", sdkKey);
				// Saves both the parsed number and the raw text, for example "7 # 7", or "-1 #
				// null" when app_id is missing.
				edit.putString("app_id", appId + " # " + referrerMap.get("app_id"));
				// commit writes the values synchronously before onReceive returns.
				edit.commit();
			}
		}
	}

	private String extractReferrer(String uriString) {
		String referrer = null;
		URI uri = null;

		try {
			uri = new URI(uriString);
			referrer = uri.getQuery().split("referrer=")[1];
		} catch (URISyntaxException e) {
			referrer = null;
		}
		return referrer;
	}
}
