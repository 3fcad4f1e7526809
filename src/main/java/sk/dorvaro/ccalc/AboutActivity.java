/*
 * Shows the app's about screen: the about text, the app name with its version, the change log and
 * the permissions list, plus buttons to open the homepage, write an email, open the buy dialog or
 * start the tutorial. onCreate sets the layout and the static about text, and onStart fills in the
 * rest and attaches the button listeners, so these run again each time the screen becomes visible.
 * An analytics session is opened in onStart and closed in onStop, so each visible period is one
 * session. The buy dialog leads to goMarket, which opens a store page and closes this screen.
 */
package sk.dorvaro.ccalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import sk.dorvaro.ccalc.helper.Advertisements;
import sk.dorvaro.ccalc.helper.BuyFull;

public class AboutActivity extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_layout);
		
		// getText rather than getString keeps any styled spans in the resource text.
		CharSequence textSpan = getResources().getText (R.string.about_text);
		((TextView) findViewById(R.id.t_about)).setText(textSpan);
	}
	
	protected void onStart() {
		super.onStart();
        // Paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
		
		String appNameVersion = new StringBuilder(getResources().getString(R.string.app_name))
			.append(" ")
			.append(AboutActivity.getVersionName(this))
			.toString();
		((TextView) findViewById(R.id.t_app_name)).setText(appNameVersion);
		
		((TextView) findViewById(R.id.t_change_log_data)).setText(getChangeLog(R.array.change_log_data));
		// static Permissions string
		((TextView) findViewById(R.id.permissions)).setText(getChangeLog(R.array.permissions));
		
		((Button) findViewById(R.id.b_homepage)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// If no activity can handle this first address, startActivity throws and the catch
				// retries with the about_homepage string.
				i.setData(Uri.parse(getString(Advertisements.bannersUrl[3])));
				try {
					startActivity(i);
				}
				catch (Exception e) {
					i.setData(Uri.parse(getString(R.string.about_homepage)));
					startActivity(i);
				}
			}
		});
		
		((Button) findViewById(R.id.b_email)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String[] recipicients = {getString(R.string.email)};
				
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_TEXT, "");
				// The subject is the app name, a space and the version; a null version is appended
				// as the text null.
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, new StringBuilder(getString(R.string.app_name))
						.append(" ").append(AboutActivity.getVersionName(getApplicationContext())).toString());
				emailIntent.putExtra(Intent.EXTRA_EMAIL, recipicients);
				emailIntent.setType("message/rfc822");
				
				// A chooser lets the user pick any app that accepts the message/rfc822 type.
				startActivity(Intent.createChooser(emailIntent, getString(R.string.email_me)));
			}
		});
		
		((Button) findViewById(R.id.b_donate)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				BuyFull.showBuyFullDialog(AboutActivity.this);
			}
		});
		
		((Button) findViewById(R.id.b_tutorial)).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Start the activity
			    Intent i = new Intent("sk.dorvaro.ccalc.intent.action.TUTORIAL");
			    startActivity(i);
			}
		});
	}
	
	/**
	 * Reads versionName from the package info of the context's own package; if that package cannot
	 * be found, the exception is swallowed and null is returned.
	 */
	public static String getVersionName(Context context) {
		String result = null;
		try {
		    ComponentName comp = new ComponentName(context, context.getClass());
		    PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
		    result = pinfo.versionName;
		} catch(android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return result;
	}
	
	/**
	 * Joins every entry of the given string array, each followed by a blank line: entries a and b
	 * give "a\n\nb\n\n", and an empty array gives "".
	 */
	private String getChangeLog(int stringArrayID) {
	    String changelog = "";
	    Resources res = this.getResources();
	    CharSequence[] strings = res.getTextArray( stringArrayID );
	    for(int i = 0; i < strings.length; i++) {
            changelog = new StringBuilder(changelog)
            	.append(strings[i].toString())
            	.append('\n')
            	.append('\n')
            	.toString();
        }
	    return changelog;
	}
	
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * A cancelable dialog whose positive button calls goMarket with MARKET and then dismisses the
	 * dialog; the negative button only dismisses it.
	 */
	public void showActionsDialog() {
		new AlertDialog.Builder(this)
		.setCancelable(true)
		.setTitle(R.string.buy_full)
		.setMessage(R.string.buy_full_text)
		.setPositiveButton(R.string.download_market, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				goMarket(MARKET);
				dialog.dismiss();
			}
		})
		.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}
	
	private static final int SLIDEME = 0;
	private static final int MARKET = 1;
	
	/**
	 * Any action other than SLIDEME takes the default branch. In both branches, finish closes this
	 * screen only after startActivity has returned.
	 */
	private void goMarket(int action) {		
		switch (action) {
		case SLIDEME:
			Toast.makeText(this, R.string.download_slideme_market_toast, Toast.LENGTH_LONG).show();
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://slideme.org/sam2.apk"));
			startActivity(i);
			finish();
			break;

		default:
			// If startActivity throws, for example because no app handles the market scheme, only
			// the fallback toast is shown and this screen stays open.
			try {
				Toast.makeText(AboutActivity.this, R.string.download_market_toast, Toast.LENGTH_LONG).show();
				Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:sk.dorvaro.ccalcpluss"));
				startActivity(i1);
				finish();
			} catch (Exception e) {
				Toast.makeText(AboutActivity.this, R.string.market_missing_use_slideme, Toast.LENGTH_LONG).show();
			} 
			break;
		}
	}
}
