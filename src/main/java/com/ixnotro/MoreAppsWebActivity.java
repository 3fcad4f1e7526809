/*
 * Shows a web page of promoted apps in a WebView, requested with the SDK key from AppUtils, and
 * reports load progress in the window's progress bar.
 */
package com.ixnotro;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.promo.sdk.common.AppUtils;

public class MoreAppsWebActivity extends Activity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window progress feature has to be requested before setContentView; Android throws if
		// it is requested afterwards.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.adc_more_apps_webview);
		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);
		
		String sdkKey = AppUtils.getSdkKey(getApplicationContext());

		webView = findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("https://www.promo-apps.example/api/profile?key=" + sdkKey);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The window progress scale runs from 0 to 10000 while WebView reports 0 to 100,
				// hence the factor of 100; at 100 the bar is hidden.
				setProgress(progress * 100);
				if (progress == 100) {
					setProgressBarVisibility(false);
				}
			}

		});
	}
}
