/*
 * Lists the promoted apps from the shared AppCatalog that are not installed yet, and opens a
 * tapped app's store page. Each onResume clears the adapter and starts a background task. The task
 * walks the catalog's app list, checks each package and publishes each uninstalled app one at a
 * time. onProgressUpdate adds them to the adapter on the UI thread, so rows appear as they are
 * found. The adapter is backed by the activity's apps list, so onListItemClick and getView can
 * index apps directly by position.
 */
package com.ixnotro;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.promo.sdk.common.AppInfo;
import com.promo.sdk.common.AppUtils;
import com.promo.sdk.common.SdkConfig;
import com.promo.sdk.common.StoreLinks;
import com.promo.sdk.image.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

public class MoreAppsListActivity extends ListActivity {
	private TextView emptyLabel;
	private ProgressBar progressBar;
	/**
	 * The same list the adapter was built over; adapter.add and adapter.clear change it, so its
	 * order matches the rows.
	 */
	private ArrayList apps;
	private AppListAdapter adapter;
	private AppCatalog appStore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adc_more_apps_listview);
		
		progressBar = findViewById(R.id.emptyProgress);
		progressBar.setVisibility(View.GONE);
		
		emptyLabel = findViewById(R.id.emptyLabel);
		emptyLabel.setVisibility(View.GONE);
		
		// Created before the adapter because the adapter's constructor takes the current value of
		// this field as its backing list.
		apps = new ArrayList();
		adapter = new AppListAdapter(this);
		setListAdapter(adapter);
		
		SdkConfig.setDebug(false);
		this.appStore = AppCatalog.getInstance(getApplicationContext());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing first stops the rows of an earlier load from being duplicated when the task
		// adds them again.
		adapter.clear();
		reload();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// position can index apps directly because the adapter shows exactly this list's entries,
		// in order.
		final AppInfo app = (AppInfo) apps.get(position);
		
		appStore.reportClick(app.getId());
		
		Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(StoreLinks.getAppUrlPrefix() + app.getPackageName()));

		try {
			startActivity(appStoreIntent);
		} catch (Exception exception) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.getFallbackUrl())));
		}

	}

	public void reload() {
		showLoading();

		new LoadAppsTask().execute();
	}
	
	public void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		emptyLabel.setVisibility(View.VISIBLE);
		emptyLabel.setText("loading...");
	}
	
	public void hideLoading() {
		progressBar.setVisibility(View.INVISIBLE);
		emptyLabel.setVisibility(View.INVISIBLE);
		emptyLabel.setText("");
	}


	/**
	 * Array adapter over the apps list that reuses row views through ViewHolder.
	 */
	public class AppListAdapter extends ArrayAdapter {
		private LayoutInflater inflater = null;
		public ImageLoader imageLoader;

		public AppListAdapter(Activity activity) {
			super(activity, R.layout.adc_list_row, apps);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = new ImageLoader(getApplicationContext());
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			AppInfo app = (AppInfo) apps.get(position);
			// A new row is inflated and its child views are looked up once, then cached in the
			// tag; recycled rows reuse the cached views, so only texts and icon are set again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adc_list_row, null);

				holder.title = convertView.findViewById(R.id.title);
				holder.slogan = convertView
						.findViewById(R.id.slogan);

				holder.thumbnail = convertView
						.findViewById(R.id.thumbnail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(app.getTitle());
			holder.slogan.setText(app.getSlogan());
			imageLoader.displayImage(app.getIconUrl(), holder.thumbnail);
			return convertView;
		}

	}
	
	static class ViewHolder {
		TextView title;
		TextView slogan;
		ImageView thumbnail;
	}
	
	class LoadAppsTask extends AsyncTask<Void, AppInfo, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			
			// Runs on a background thread; each uninstalled app goes through publishProgress to
			// onProgressUpdate, which runs on the UI thread where the adapter may be changed.
			ArrayList <AppInfo> result = appStore.getApps(); 

			AppInfo app;
			
			// only list apps that are not installed yet
			for (Iterator iterator = result.iterator(); iterator.hasNext();) {
				app = (AppInfo) iterator.next();
				
				if (!AppUtils.isInstalled(getApplicationContext(), app.getPackageName()))
					publishProgress(app);
			}
			
			return null;
		}

		protected void onProgressUpdate(AppInfo... values) {
			// Each publishProgress call passes exactly one app, so only values[0] is read.
			adapter.add(values[0]);
		}

		protected void onPostExecute(Void result) {
			// The loading indicator is hidden once every app has been checked, even when none were
			// added.
			hideLoading();
		}
	}
}
