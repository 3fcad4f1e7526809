package com.ixnotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {

	@After
	public void tearDown() {
		FeedServer.stop();
	}

	@Test
	public void listShowsTheAppsNotInstalledAndATapOpensTheStore() throws Exception {
		FeedServer.start();
		FeedServer.put("http://www.promo-apps.example/api/apps", "["
				+ "{\"id\":1,\"package\":\"x.one\",\"title\":\"One\",\"slogan\":\"first\",\"icon\":\"http://www.promo-apps.example/1.png\"},"
				+ "{\"id\":2,\"package\":\"x.two\",\"title\":\"Two\",\"slogan\":\"second\",\"icon\":\"\"},"
				+ "{\"id\":3,\"package\":\"x.three\",\"title\":\"Three\",\"slogan\":\"third\",\"icon\":\"\"}]");
		PackageInfo installed = new PackageInfo();
		installed.packageName = "x.two";
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).installPackage(installed);

		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		b.a(caller);
		Intent opened = shadowOf(caller).getNextStartedActivity();
		MoreAppsListActivity list = Robolectric.buildActivity(MoreAppsListActivity.class, opened).setup().get();
		ListView listView = list.getListView();
		for (int i = 0; i < 100 && listView.getCount() < 2; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, listView.getCount());
		shadowOf(listView).populateItems();
		assertEquals("Three", ((TextView) listView.getChildAt(1).findViewById(R.id.title)).getText().toString());
		shadowOf(listView).performItemClick(0);
		Intent store = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=x.one", store.getDataString());
	}

	@Test
	public void installReferrerIsStored() {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=a&utm_medium=b"));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("utm_source=a&utm_medium=b",
				PreferenceManager.getDefaultSharedPreferences(context).getString("Referrer", null));
		assertEquals("-1 # null", PreferenceManager.getDefaultSharedPreferences(context).getString("app_id", null));
	}
}
