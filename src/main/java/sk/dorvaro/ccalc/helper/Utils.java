/*
 * Static helpers for the app's UI and platform work. They format numbers, times, dates and money
 * products, and read the app's version and package name. They also launch email, share, browser
 * and store intents and show simple alert dialogs. Several dialog buttons lead to openUpgradePage,
 * which opens the upgrade URL and logs an Analytics event. Every method works only on the Context
 * and arguments passed in; no state is kept between calls.
 */
package sk.dorvaro.ccalc.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.HashMap;

import sk.dorvaro.ccalc.R;

public class Utils
{
	/**
	 * Negative values become 0, and values under 10 get a leading zero: 7 gives "07", -3 gives
	 * "00", and 123 stays "123".
	 */
	public static String padTwoDigits(int i)
	{
		if(i < 0)
			i = 0;
		if(i < 10)
			return (new StringBuilder()).append("0").append(i).toString();
		else
			return (new StringBuilder()).append("").append(i).toString();
	}

	/**
	 * Splits minutes into hours and minutes, both padded. For example, 125 gives "02:05", and
	 * negative input gives "00:00". Hours are not wrapped at 24, so 1500 gives "25:00".
	 */
	public static String formatTime(int minutes)
	{
		if(minutes < 0)
			minutes = 0;
		return (new StringBuilder()).append(padTwoDigits(minutes / 60)).append(":").append(padTwoDigits(minutes % 60)).toString();
	}

	/**
	 * Maps i to degrees at 6 per step. Below 15, 360 is added: 10 gives 420. From 15 up, 1 is
	 * subtracted: 20 gives 119.
	 */
	public static float toDialAngle(int i)
	{
		if(i < 15)
			return (float) (i * 6 + 360);
		else
			return i * 6 - 1;
	}

	/**
	 * Looks up the package through the given context's own class, and returns null when the
	 * package info is not found.
	 */
	public static String getVersionName(Context context)
	{
		String ver = null;
		try
		{
			ComponentName myapp = new ComponentName(context, context.getClass());
			ver = context.getPackageManager().getPackageInfo(myapp.getPackageName(), 0).versionName;
		}
		catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) { }
		return ver;
	}
	
	/**
	 * Returns null under the same not-found condition as getVersionName.
	 */
	public static String getPackageName(Context context)
	{
		String pkg = null;
		try
		{
			ComponentName myapp = new ComponentName(context, context.getClass());
			pkg = context.getPackageManager().getPackageInfo(myapp.getPackageName(), 0).packageName;
		}
		catch (android.content.pm.PackageManager.NameNotFoundException namenotfoundexception) { }
		return pkg;
	}

	/**
	 * The subject is the app name plus the version, and that version text can be "null" when
	 * getVersionName fails. The "message/rfc822" type asks the chooser to list email apps.
	 */
	public static void sendFeedbackEmail(Context context)
	{
		android.content.Intent intent = new android.content.Intent(Intent.ACTION_SEND);
		String to = context.getString(R.string.email_feedback);
		String body = "";
		String subject = (new StringBuilder()).append(context.getString(R.string.app_name)).append(" ")
				.append(getVersionName(context)).toString();
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		String recipients[] = new String[1];
		recipients[0] = to;
		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.setType("message/rfc822");
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.send_email)));
	}

	public static String getAppLink(Context context)
	{
		// The prefix string is placed directly before the package name.
		return getPrefixedText(context, getPackageName(context));
	}

	public static void openUrl(Context context, String url)
	{
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK lets this start from a non-activity context.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			context.startActivity(i);
		}
		catch (Exception e)
		{
			Log.e("skhalmiccalc", (new StringBuilder()).append("couldn't open ").append(url).toString(), e);
			// If nothing can open the URL, the same intent is sent again with the store page
			// address instead.
			i.setData(Uri.parse(context.getString(R.string.url_new_google_play)));
			context.startActivity(i);
		}
	}
	
	public static void openStorePage(Context context)
	{
		Intent j = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.url_new_google_play)));
		context.startActivity(j);
	}

	public static void shareText(Context context, String subject, String extra)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		// NEW_DOCUMENT asks for the share chooser to open as its own document task.
		sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.putExtra(Intent.EXTRA_TEXT, extra);
		context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_dialog_title)));
	}

	public static void openUpgradePage(Context context)
	{
		// The raw map receives one key that records the upgrade target for the Analytics event.
		HashMap extra = new HashMap(1);
		openUrl(context, context.getString(R.string.url_upgrade_google_play));
		extra.put("upgrade", "google");
		Analytics.logEventWithParams("utils", extra);
	}

	public static String formatDateTime(long timestamp)
	{
		// Uses SHORT date and time styles for the default locale, with the timestamp in epoch
		// milliseconds.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Long.valueOf(timestamp));
	}

	/**
	 * Each array item is followed by "\n". When first is true, every item gets an extra "\n",
	 * leaving a blank line between items.
	 */
	public static String joinTextArray(Context context, int resourceId, boolean first)
	{
		CharSequence[] res = context.getResources().getTextArray(resourceId);
		String text = "";
		for (int i = 0; i < res.length; i++)
		{
			text = (new StringBuilder()).append(text).append(res[i].toString()).append("\n").toString();
			if (first)
				text = (new StringBuilder()).append(text).append("\n").toString();
		}

		return text;
	}

	public static boolean isPackageInstalled(String packagename, Context context)
	{
		PackageManager pm = context.getPackageManager();
		boolean installedpckg = false;
		try
		{
			// GET_ACTIVITIES only widens the returned info; being found at all is what marks the
			// package as installed.
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			installedpckg = true;
		}
		catch(android.content.pm.PackageManager.NameNotFoundException e)
		{
			installedpckg = false;
		}
		return installedpckg;
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts the device as online when any active network is reported, without checking its
		// connected state.
		return cm.getActiveNetworkInfo() != null;
	}

	/**
	 * Both arguments are string resource ids, used for the title and the body.
	 */
	public static void showMessageResources(Context context, int resource1, int resource2)
	{
		String message = context.getString(resource1);
		String details = context.getString(resource2);
		showMessageDialog(context, message, details);
	}

	public static void showMessageWithTitleRes(Context context, int resource1, String details)
	{
		String message = context.getString(resource1);
		showMessageDialog(context, message, details);
	}

	/**
	 * The single button only dismisses the dialog, and no other action is taken.
	 */
	public static void showMessageDialog(Context context, String message, String details)
	{
		(new android.app.AlertDialog.Builder(context)).setTitle(message).setMessage(details).setPositiveButton(
				0x104000a, new android.content.DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * The positive button dismisses the dialog and opens the upgrade page; cancel dismisses it and
	 * logs the refusal.
	 */
	public static void showConfirmDialog(Context context, int resource1, int resource2)
	{
		String message = context.getString(resource1);
		String details = context.getString(resource2);
		(new android.app.AlertDialog.Builder(context)).setTitle(message).setMessage(details).setPositiveButton(R.string.upgrade,
				new android.content.DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Utils.openUpgradePage(context);
					}

				}).setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Analytics.logUpgradeCancelled();
					}
				}).create().show();
	}

	/**
	 * This has the same two-button upgrade flow as showConfirmDialog, but the body text is passed
	 * in directly.
	 */
	public static void showConfirmMessage(Context context, int resourceId, String details)
	{
		String s = context.getString(resourceId);
		(new android.app.AlertDialog.Builder(context)).setTitle(s).setMessage(details).setPositiveButton(
				0x104000a, new android.content.DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Utils.openUpgradePage(context);
					}
				}).setNegativeButton(
				0x1040000, new android.content.DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Analytics.logUpgradeCancelled();
					}
				}).create().show();
	}

	/**
	 * Multiplies rate, amount and multiplier, then rounds to decimalPlaces with HALF_EVEN and
	 * formats with the default locale's separators. For example, 1.5 × 2 × 1 at 2 places gives
	 * "3.00", and 2.345 rounds to "2.34". If any input is null, the result is "1.0".
	 */
	public static String formatProduct(BigDecimal rate, BigDecimal amount, BigDecimal multiplier, int decimalPlaces)
	{
		String result;
		if (rate == null || amount == null || multiplier == null)
		{
			result = "1.0";
		}
		else
		{
			BigDecimal product = rate.multiply(amount).multiply(multiplier);
			DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
			df.setMinimumFractionDigits(decimalPlaces);
			df.setMaximumFractionDigits(decimalPlaces);
			product = product.setScale(decimalPlaces, RoundingMode.HALF_EVEN);
			result = df.format(product);
		}
		return result;
	}

	public static void showYesNoDialog(Context context, String title, String message, String url)
	{
		(new android.app.AlertDialog.Builder(context)).setTitle(title).setMessage(message).setNegativeButton(
				android.R.string.no, new android.content.DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setPositiveButton(
				android.R.string.yes, new android.content.DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// The URL opens only after a yes; no just closes the dialog.
						Utils.openUrl(context, url);
					}
				}).create().show();
	}

	public static String getPrefixedText(Context context, String s)
	{
		return (new StringBuilder()).append(context.getString(R.string.app_prefix)).append(s).toString();
	}
}
