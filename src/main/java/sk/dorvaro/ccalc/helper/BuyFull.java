/*
 * Shows a cancelable dialog offering the full app, whose two buttons call goMarket with MARKET or
 * ALTERNATIVE and then dismiss the dialog. goMarket opens the matching download string resource as
 * an ACTION_VIEW intent and falls back to a web page or a toast when starting it throws.
 */
package sk.dorvaro.ccalc.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import sk.dorvaro.ccalc.R;

public class BuyFull {
	/**
	 * Action codes passed from the dialog buttons to goMarket.
	 */
	private static final int MARKET = 0;
	private static final int ALTERNATIVE = 1;

	public static void showBuyFullDialog(final Context c) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(R.string.buyfull)
		.setMessage(R.string.demo_limit)
		.setCancelable(true)
		.setPositiveButton(R.string.download_market, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				goMarket(c, MARKET);
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.download_alternative,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				goMarket(c, ALTERNATIVE);
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	private static void goMarket(Context c, int action) {
		switch(action) {
		case ALTERNATIVE:
			// The alternative store link is tried first; if starting it throws, for instance
			// because no app handles the URI, a toast is shown and the download_alternative_url
			// page is opened instead.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(R.string.download_alternative_app)));
			try {
				c.startActivity(i);
			} catch (Exception e) {
				Toast.makeText(c, R.string.download_alternative_market_toast, Toast.LENGTH_LONG).show();
				Intent i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(R.string.download_alternative_url)));
				c.startActivity(i2);
			} 
			break;
		case MARKET:
		// Any other action code also takes the market path.
		default:
			try {
				Toast.makeText(c, R.string.download_market_toast, Toast.LENGTH_LONG).show();
				Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(c.getString(R.string.download_market_app)));
				c.startActivity(market);
			} catch (Exception e) {
				// On failure only a toast is shown, pointing the user to the alternative download.
				Toast.makeText(c, R.string.market_missing_use_alternative, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
}
