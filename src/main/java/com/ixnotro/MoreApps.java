package com.ixnotro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.promo.sdk.common.StoreLinks;

/**
 * The app's entry to this package: the list of the maker's other apps, and the rating prompt
 * shown when the app is left.
 */
public class MoreApps {

	public static void showList(Activity activity) {
		activity.startActivity(new Intent(activity, MoreAppsListActivity.class));
	}

	/** Shows msg; OK opens the app's store page. Either answer finishes the activity. */
	public static void showRatePrompt(final Activity activity, String msg) {
		new AlertDialog.Builder(activity).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(StoreLinks.getAppUrlPrefix() + activity.getPackageName())));
						} catch (ActivityNotFoundException e) {
							activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StoreLinks.getFallbackUrl())));
						}
						activity.finish();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				})
				.show();
	}
}
