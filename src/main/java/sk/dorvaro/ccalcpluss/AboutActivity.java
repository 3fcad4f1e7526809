/*
 * Shows an about screen. onCreate can switch to fullscreen, then loads the layout and the about
 * text. onStart fills in the title with the version, the change log and the permissions lists, and
 * wires the homepage, email and tutorial buttons. An analytics session opens in onStart and ends
 * in onStop, so each visible period gets its own session. The static helpers take any Context
 * instead of using this activity, so other code can call them.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixnotro.MoreApps;
import com.flurry.android.FlurryAgent;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.helper.Constants;
import sk.dorvaro.ccalcpluss.helper.Prefs;

public class AboutActivity extends Activity {

	public final static int MODE_SIMPLE = 1;

	public static final int STATE_ONE = 1;
	public static final int STATE_TWO = 2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// fullscreen requested?
		if (Prefs.isFullscreen(this)) {
			// Window features must be requested before setContentView adds content, otherwise
			// Android throws an AndroidRuntimeException.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.about_layout);
		
		CharSequence text = getResources().getText(R.string.about_text);
		TextView tAbout = findViewById(R.id.t_about);
		tAbout.setText(text);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// getVersionName returns null when the package lookup fails, and string concatenation then
		// puts the word null after the app name.
		String title = getResources().getString(R.string.app_name) + " " + getVersionName(this);
		((TextView) findViewById(R.id.t_app_name)).setText(title);

		((TextView) findViewById(R.id.t_change_log_data)).setText(joinTextArray(R.array.change_log_data));
		((TextView) findViewById(R.id.permissions)).setText(joinTextArray(R.array.permissions));
		
		// homepage
		findViewById(R.id.b_homepage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				MoreApps.showList(AboutActivity.this);
			}
		});
		
		// contact developer
		findViewById(R.id.b_email).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendFeedbackEmail(AboutActivity.this);
			}
		});
		
		// Tutorial
		findViewById(R.id.b_tutorial).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tutorial is reached through an implicit intent action, so it opens whichever
				// activity declares that action.
				Intent getTutorial = new Intent("sk.dorvaro.ccalc.intent.action.TUTORIAL");
				startActivity(getTutorial);
			}
		});

		Constants.onActivityStart(this);
	}

	/**
	 * Open the market page of the application
	 * @param context Context
	 */
	public static void openMarketPage(Context context) {
		// Any failure to start the activity, such as no app handling market links, is caught and
		// ignored, and the call then does nothing.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=sk.dorvaro.ccalcpluss"));
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Open an email to contact the developer
	 * @param context Context
	 */
	public static void sendFeedbackEmail(Context context) {
		String recipient = context.getString(R.string.email);
		final String[] recipients = new String[]{recipient};
		final Intent email = new Intent(android.content.Intent.ACTION_SEND);
		email.putExtra(android.content.Intent.EXTRA_TEXT, "");
		email.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + AboutActivity.getVersionName(context));
		email.putExtra(Intent.EXTRA_EMAIL, recipients);
		email.setType("message/rfc822");
		// The message/rfc822 type narrows the chooser to apps that handle email messages; the body
		// is left empty.
		context.startActivity(Intent.createChooser(email, context.getString(R.string.email_me)));

	}

	/**
	 * Get the version name of the application
	 * @param context Context
	 * @return String the version name
	 */
	public static String getVersionName(Context context) {
		String version_name = null;
		try {
			// The package name comes from the passed context's own class, so the version is that
			// of the caller's package. A NameNotFoundException leaves the result null.
			ComponentName comp = new ComponentName(context, context.getClass());
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			version_name = pinfo.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		return version_name;
	}
	
	/**
	 * Every item, the last one included, gets two trailing newlines, so the items a and b join to
	 * a, blank line, b, blank line. An empty array gives an empty string.
	 */
	private String joinTextArray(int id) {
		String ret = "";
		CharSequence[] data = getResources().getTextArray(id);
		for (int i = 0; i < data.length; i++) {
			ret += data[i].toString()+"\n\n";
		}
		return ret;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
