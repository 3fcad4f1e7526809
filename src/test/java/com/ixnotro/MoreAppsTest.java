package com.ixnotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

import stubserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		FeedServer.start();
		// App 1 is the only entry marked featured, and the banner and icon tests depend on that.
		// Feed order is 1, 2, 3, which sets the list rows and the icon fallback.
		FeedServer.put("http://www.promo-apps.example/api/apps", "["
				+ "{\"id\":1,\"package\":\"x.one\",\"title\":\"One\",\"slogan\":\"first\",\"featured\":true,\"icon\":\"http://www.promo-apps.example/1.png\"},"
				+ "{\"id\":2,\"package\":\"x.two\",\"title\":\"Two\",\"slogan\":\"second\",\"icon\":\"\"},"
				+ "{\"id\":3,\"package\":\"x.three\",\"title\":\"Three\",\"slogan\":\"third\",\"icon\":\"\"}]");
		// setup() takes the activity through create, start and resume, so it can show dialogs and
		// record startActivity calls for later checks.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		FeedServer.stop();
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registering the package on the shadow PackageManager makes it look installed to the code
		// under test.
		shadowOf(context.getPackageManager()).installPackage(info);
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), running posted main-thread work after each
	 * sleep. It then waits 200 ms and idles once more so work posted after the condition turned
	 * true also runs. It returns quietly on timeout and leaves the failure to the caller's
	 * assertions.
	 */
	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsTheAppsNotInstalledAndATapOpensTheStore() throws Exception {
		// With x.two installed, the list should hold x.one and x.three: two rows, "Three" at row
		// 1, and row 0 opening x.one.
		install("x.two");
		MoreApps.showList(activity);
		// showList only starts the list activity, so the test builds it from the recorded Intent.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		MoreAppsListActivity list = Robolectric.buildActivity(MoreAppsListActivity.class, opened).setup().get();
		final ListView listView = list.getListView();
		await(() -> listView.getCount() >= 2);

		assertEquals(2, listView.getCount());
		// Under Robolectric a ListView creates no child views until populateItems, so getChildAt
		// would fail without this call.
		shadowOf(listView).populateItems();
		assertEquals("Three", ((TextView) listView.getChildAt(1).findViewById(R.id.title)).getText().toString());
		shadowOf(listView).performItemClick(0);
		Intent store = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=x.one", store.getDataString());
	}

	@Test
	public void ratePromptOpensTheStorePageAndFinishes() {
		MoreApps.showRatePrompt(activity, "Rate us?");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the click handler's posted work before the started Intent and the finishing state
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();

		// The expected store id is sk.dorvaro.ccalc and not a com.ixnotro package.
		assertEquals("market://details?id=sk.dorvaro.ccalc", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void featuredBannerShowsTheFeaturedApp() throws Exception {
		final FeatureView view = new FeatureView(activity, null);
		// The banner stays GONE until the feed has loaded and given it a featured app.
		assertEquals(View.GONE, view.getVisibility());
		await(() -> view.getVisibility() == View.VISIBLE);

		assertEquals("One", ((TextView) view.findViewById(R.id.featuredTitle)).getText().toString());
		view.findViewById(R.id.featuredAppLayout).performClick();
		assertEquals("market://details?id=x.one", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void featuredIconFallsBackToTheFirstAppNotInstalled() throws Exception {
		// The featured app x.one is installed, so the icon falls back to the first app in feed
		// order that is not installed, which is x.two.
		install("x.one");
		FeatureIconView view = new FeatureIconView(activity, null);
		final View icon = view.findViewById(R.id.featuredIconAppLayout);
		// The icon gets its click listener only after it has picked an app, so the test uses the
		// listener as its signal that loading is done.
		await(icon::hasOnClickListeners);

		icon.performClick();
		assertEquals("market://details?id=x.two", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void webPageShowsTheProfileOfTheSdkKey() {
		// commit() writes synchronously, so the key is stored before the web activity reads it.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("sdkKey", "k1").commit();
		MoreAppsWebActivity web = Robolectric.buildActivity(MoreAppsWebActivity.class).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/api/profile?key=k1"));
	}

	@Test
	public void installReferrerIsStored() {
		// The action is the Play Store install referrer broadcast. Robolectric delivers it when
		// the main looper idles.
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=a&utm_medium=b"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("utm_source=a&utm_medium=b",
				PreferenceManager.getDefaultSharedPreferences(context).getString("Referrer", null));
		// The receiver also stores app_id, and in this test environment it comes out as "-1 #
		// null".
		assertEquals("-1 # null", PreferenceManager.getDefaultSharedPreferences(context).getString("app_id", null));
	}
}
