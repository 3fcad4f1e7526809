/*
 * Shows one promoted app as a wobbling icon that opens that app's store page when tapped. The
 * constructor inflates the layout and starts a background task that reads the first featured app
 * and the full app list from the shared AppCatalog. On the UI thread, the task's onPostExecute
 * picks which app to show and calls render, which loads the icon, shows the view if enabled and
 * sets the click handler. The fields app and apps are written by the task and read later by render
 * and the click listener.
 */
package com.ixnotro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.promo.sdk.common.AppInfo;
import com.promo.sdk.common.AppUtils;
import com.promo.sdk.common.StoreLinks;
import com.promo.sdk.image.ImageLoader;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FeatureIconView extends RelativeLayout {
	private View container;
	private ImageView iconImage;
	private AppInfo app;
	private ImageLoader imageLoader;
	private AppCatalog appStore;
	private Context context;
	Animation wobbleAnimation;
	private RelativeLayout appLayout = null;
	/**
	 * Starts as the shared empty list, so the loop in onPostExecute finds nothing when the
	 * background load fails before assigning the app list.
	 */
	private List apps = Collections.EMPTY_LIST;
	/**
	 * Defaults to false, so show only makes the view visible after setEnabled(true).
	 */
	private boolean enabled;
	
	public FeatureIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.appStore = AppCatalog.getInstance(this.context);
		imageLoader = new ImageLoader(context);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.container = inflater.inflate(R.layout.adc_featured_icon_view, this);
		
		this.appLayout = findViewById(R.id.featuredIconAppLayout);
		this.iconImage = findViewById(R.id.featuredIconImage);
		
		if (this.enabled)
			this.container.setVisibility(View.GONE);
		
		wobbleAnimation = AnimationUtils.loadAnimation(context,
				R.anim.wobble);
		
		new LoadFeaturedIconTask().execute();
	}
	
	/**
	 * Does nothing while enabled is false, so an app rendered before setEnabled(true) stays hidden
	 * until show is called again.
	 */
	public void show() {
		if (enabled)
			this.container.setVisibility(View.VISIBLE);
	}

	private void render() {
		imageLoader.displayImage(app.getIconUrl(), iconImage);
		show();
		
		// Rewinds the animation and keeps its last frame afterwards, so the icon stays where the
		// wobble ends instead of snapping back.
		wobbleAnimation.reset();
		wobbleAnimation.setFillAfter(true);
		
		iconImage.startAnimation(wobbleAnimation);
		
		appLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				appStore.reportClick(app.getId());
				
				Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.getAppUrlPrefix()
						+ app.getPackageName()));

				// If starting the store link throws, for example when nothing can handle it, the
				// fallback URL is opened instead.
				try {
					context.startActivity(appStoreIntent);
				} catch (Exception exception) {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(StoreLinks.getFallbackUrl())));
				}
			}
		});
	}

	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		this.enabled = enabled;
		// Only disabling changes visibility right away; enabling just records the flag and leaves
		// showing to show.
		if (!enabled)
			this.container.setVisibility(View.GONE);
	}
	
	class LoadFeaturedIconTask extends AsyncTask<Void, AppInfo, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				// An empty featured list makes get(0) throw; app then stays null, and
				// onPostExecute shows nothing.
				app = appStore.getFeaturedApps().get(0);
				apps = appStore.getApps();
			} catch (Exception e) {
				// nothing to show when loading fails
			}
			return null;
		}

		protected void onProgressUpdate(AppInfo... values) {
		}

		protected void onPostExecute(Void result) {
			if (app != null) {
				// featured app already installed: show the first app that is not
				if (AppUtils.isInstalled(getContext(), app.getPackageName())) {
					Iterator iterator = apps.iterator();
					AppInfo next = null;
					while(iterator.hasNext()) {
						next = (AppInfo) iterator.next();
						
						if (!AppUtils.isInstalled(getContext(), next.getPackageName())) {
							app = next;
							render();
							break;
						}
					}
				} else {
					render();
				}
			}
		}
	}
}
