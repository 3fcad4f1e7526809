package com.ixnotro;

import android.content.Context;
import android.util.Log;

import com.promo.sdk.common.AppInfo;
import com.promo.sdk.common.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The maker's app catalogue on the promo backend. The app list is a JSON array of objects with
 * "id", "package", "title", "slogan", "icon" (URL) and "featured" (true for the featured apps).
 * The methods block: call them off the main thread.
 */
public class AppCatalog {
	private static final String API_URL = "http://www.promo-apps.example/api/";

	private static AppCatalog instance;
	private static int appId = -1;
	private static String sdkKey;

	private final Context context;

	private AppCatalog(Context context) {
		this.context = context;
	}

	public static synchronized AppCatalog getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new AppCatalog(app);
		}
		return instance;
	}

	/** Sets the app id and SDK key the install referrer named. */
	public static synchronized void init(int appId, String sdkKey) {
		AppCatalog.appId = appId;
		AppCatalog.sdkKey = sdkKey;
	}

	public List<AppInfo> getFeaturedApps() {
		return load(true);
	}

	public ArrayList<AppInfo> getApps() {
		return load(false);
	}

	/** Tells the backend that the app was tapped, on a worker thread. */
	public void reportClick(final int id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					fetch("click?id=" + id + "&" + query());
				} catch (IOException e) {
					Log.w("AppCatalog", "click not reported: " + e);
				}
			}
		}).start();
	}

	private ArrayList<AppInfo> load(boolean featuredOnly) {
		ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
		try {
			JSONArray list = new JSONArray(fetch("apps?" + query()));
			for (int i = 0; i < list.length(); i++) {
				JSONObject app = list.getJSONObject(i);
				if (!featuredOnly || app.optBoolean("featured")) {
					apps.add(new AppInfo(app.getInt("id"), app.getString("package"), app.optString("title"),
							app.optString("slogan"), app.optString("icon")));
				}
			}
		} catch (IOException | JSONException e) {
			Log.w("AppCatalog", "no app list: " + e);
		}
		return apps;
	}

	private String query() throws IOException {
		String key = sdkKey != null ? sdkKey : AppUtils.getSdkKey(context);
		return "key=" + (key == null ? "" : URLEncoder.encode(key, "UTF-8")) + "&app_id=" + appId;
	}

	private static String fetch(String path) throws IOException {
		try (InputStream in = new URL(API_URL + path).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
