/*
 * Shows a banner for the first featured app from the shared AppCatalog, with its title, slogan and
 * icon, and opens its store page when tapped. The view starts hidden. A background task fetches
 * the featured app, and back on the UI thread the task fills in the views, shows the banner and
 * sets the click handler. It does so only when that app is not already installed on the device.
 */
package com.ixnotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.promo.sdk.common.AppInfo;
import com.promo.sdk.common.AppUtils;
import com.promo.sdk.common.StoreLinks;
import com.promo.sdk.image.ImageLoader;

public class FeatureView extends RelativeLayout {
	private View root;
	private ImageView image;
	private AppInfo app;
	private TextView sloganView;
	private TextView titleView;
	private ImageLoader imageLoader;
	private AppCatalog appStore;
	private Context context;
	private RelativeLayout appLayout = null;
	
	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.appStore = AppCatalog.getInstance(this.context);
		
		imageLoader = new ImageLoader(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.root = inflater.inflate(R.layout.adc_featured_view, this);
		this.appLayout = findViewById(R.id.featuredAppLayout);
		this.titleView = this.root.findViewById(R.id.title);
		
		this.image = findViewById(R.id.featuredImage);
		this.titleView = root.findViewById(R.id.featuredTitle);
		this.sloganView= root.findViewById(R.id.featuredSlogan);
		
		// Stays hidden until onPostExecute finds an app to show, so a failed load or an installed
		// app leaves no empty banner on screen.
		this.root.setVisibility(View.GONE);
		
		new LoadFeaturedTask().execute();
	}
	
	public void show() {
		this.root.setVisibility(View.VISIBLE);
	}

	class LoadFeaturedTask extends AsyncTask<Void, AppInfo, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				// An empty featured list makes get(0) throw; app then stays null and the banner
				// stays hidden.
				app = appStore.getFeaturedApps().get(0);
			} catch (Exception e) {
				// nothing to show when loading fails
			}
			return null;
		}

		protected void onProgressUpdate(AppInfo... values) {
		}

		protected void onPostExecute(Void result) {
			if (app != null && !AppUtils.isInstalled(getContext(), app.getPackageName())) {
				titleView.setText(app.getTitle());
				sloganView.setText(app.getSlogan());
				imageLoader.displayImage(app.getIconUrl(), image);

				show();
				
				appLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						appStore.reportClick(app.getId());
						
						// The link is the StoreLinks prefix followed by the package name; if
						// launching it throws, the fallback URL is opened instead.
						Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.getAppUrlPrefix()
								+ app.getPackageName()));

						try {
							context.startActivity(appStoreIntent);
						} catch (Exception exception) {
							context.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(StoreLinks.getFallbackUrl())));
						}
					}
				});
			}
		}
	}
}
