/*
 * Shows the stored currency rows from the content provider in a filterable list and keeps their
 * rates current. An update runs updateFromWeb on a worker thread. That method fetches rates
 * through getCurrencies, or per code through the SAX feed parser when needed, and writes them with
 * insert and update. It also builds a text report, which is handed to the singleton and shown as a
 * notification. Rates are kept relative to a base currency whose code and rate persist as
 * "CODE;rate" in base_currency.conf; recalculateRates rewrites every row for a new base and saves
 * that file. Menu items, list clicks, the search key and intent actions read in onCreate lead to
 * editing, deleting, updating or choosing a base.
 */
package sk.dorvaro.ccalc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import sk.dorvaro.ccalc.adapter.CurrencyListAdapter;
import sk.dorvaro.ccalc.helper.Advertisements;
import sk.dorvaro.ccalc.helper.AndroidSaxFeedParser;
import sk.dorvaro.ccalc.helper.CurrenciesGetter;
import sk.dorvaro.ccalc.helper.Currency;
import sk.dorvaro.ccalc.helper.Parser;
import sk.dorvaro.ccalc.helper.Prefs;
import sk.dorvaro.ccalc.helper.SingletonFunctionality;
import sk.dorvaro.ccalc.listener.OnClickListener;
import sk.dorvaro.ccalc.provider.ProviderMetaData;

/**
 * Also serves as the list's key listener, so the search key can open the soft keyboard for
 * type-to-filter.
 */
public class ListCurrenciesActivity extends ListActivity implements View.OnKeyListener{

	// Logcat tag
	private static final String TAG = "ListCurrenciesActivity";
	/**
	 * Public and static; this class only reads it, in onStart, as the right-hand text of the
	 * custom title.
	 */
	public static String dateLastUpdate;
	
	// Semi constants
	private static final int DIALOG_PROCESSING = 1;
	
	// Objects 
	private OnClickListener oclistener = new OnClickListener(this);
	/**
	 * Replaced by every filter query, so it points to the latest result set.
	 */
	private Cursor c;
	private CurrencyListAdapter adapter;
	private SingletonFunctionality singleton;
	/**
	 * Compared with "A" in the handler's MSG_DONE case to choose which banner view to reveal.
	 */
	private String response;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// calc.on selects the ad-free layout with a custom title. The custom-title feature has to
		// be requested before setContentView, which is why requestWindowFeature comes first.
		SharedPreferences settings = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);
		boolean calcOn = settings.getBoolean("calc.on", false);
		if(calcOn){
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.list_currencies_ad_free);
		}else{
			setContentView(R.layout.list_currencies);
			AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			RelativeLayout layout = findViewById(R.id.ad);
			layout.addView(adView);
			adView.loadAd(new AdRequest());
			showAD();
		}
		// Check, if the intent contains an action which asks for an update...
		Intent i = getIntent();
		// Every branch calls setIntent(null), so a later getIntent returns null and the action is
		// not handled twice. UPDATE, UPDATE_FAKE and UPDATE_INITIAL all just start an update.
		// UPDATE_FAKE_INITIAL also finishes the activity right away while the started thread keeps
		// running. SET_BASE needs a row URI as data.
		if(i!=null && "sk.dorvaro.ccalc.intent.action.UPDATE".equals(i.getAction())){
			setIntent(null);
			startUpdate();
		}else if(i!=null && "sk.dorvaro.ccalc.intent.action.SET_BASE".equals(i.getAction()) && i.getData()!=null){
			setIntent(null);
			recalculateRates(i.getData(), null, null, true);
		}else if(i!=null && "sk.dorvaro.ccalc.intent.action.UPDATE_FAKE".equals(i.getAction())){
			setIntent(null);
			startUpdate();
		}else if (i!=null && "sk.dorvaro.ccalc.intent.action.UPDATE_INITIAL".equals(i.getAction())){
			setIntent(null);
			startUpdate();
		}else if (i!=null && "sk.dorvaro.ccalc.intent.action.UPDATE_FAKE_INITIAL".equals(i.getAction())){
			setIntent(null);
			startUpdate();
			finish();
		}
		// The adapter binds the name, value and curr columns of each row to the three text views
		// of list_item.
		c = managedQuery(ProviderMetaData.CONTENT_URI, new String[]{"_id", "curr", "name", "value", "ivalue", "custom", "active"}, null, null, null);
		adapter = new CurrencyListAdapter(this, R.layout.list_item, c, new String[] {"name", "value", "curr"}, new int[] {R.id.list_name, R.id.list_value, R.id.list_currency});
		
		getListView().setTextFilterEnabled(true);
		getListView().setOnKeyListener(this);
		adapter.setFilterQueryProvider(new FilterQueryProvider(){
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// The constraint is upper-cased and wrapped in %, so typing "eu" matches rows
				// whose code or upper-cased name contains "EU".
				c = managedQuery(ProviderMetaData.CONTENT_URI, new String[]{"_id", "curr", "name", "value", "ivalue", "custom", "active"}, "curr LIKE ? OR UPPER(name) LIKE ?", new String[]{"%" + constraint.toString().toUpperCase() + "%", "%" + constraint.toString().toUpperCase() + "%"}, null);
				return c;
			}
		});
		
		
		setListAdapter(adapter);
		
		// Other methods also fetch the singleton lazily when this field is still null.
		singleton = SingletonFunctionality.getInstance(this);
		
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// After clear, item 1 is never present, so the new, update and search items are added on
		// every preparation.
		menu.clear();
		if(menu.findItem(1)==null){
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.newc).setIcon(android.R.drawable.ic_menu_add);
			menu.add(Menu.NONE, 4, Menu.NONE, R.string.update).setIcon(android.R.drawable.ic_menu_upload);
			menu.add(Menu.NONE, 10, Menu.NONE, android.R.string.search_go).setIcon(android.R.drawable.ic_menu_search);
		}
		
		// Edit, delete and set-base act on the selected row; getSelectedItemId is positive only
		// while a row is selected.
		if(getListView().getCount()>0 && getListView().getSelectedItemId()>0){
			menu.add(Menu.NONE, 2, Menu.NONE, R.string.edit).setIcon(android.R.drawable.ic_menu_edit);
			menu.add(Menu.NONE, 3, Menu.NONE, R.string.delete).setIcon(android.R.drawable.ic_menu_delete);
			menu.add(Menu.NONE, 5, Menu.NONE, R.string.set_base).setIcon(android.R.drawable.ic_menu_directions);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The EDIT intent is built up front. Case 2 adds the selected row's URI; the default case,
		// which also covers item 1, starts it without data.
		Intent intent = new Intent("sk.dorvaro.ccalc.intent.action.EDIT");
		switch (item.getItemId()){
		case 2:
			intent.setData(Uri.parse("content://sk.dorvaro.ccalc.provider.Provider/currencies/"+getSelectedItemId()));
			startActivity(intent);
			break;
			
		case 3:
			try {
				   int delCount = getContentResolver().delete(
				       Uri.parse(ProviderMetaData.CONTENT_URI.toString() + "/" +  getSelectedItemId()),
				       null,
				        null
				   );
				   // Clears the shared listener's finish-activity flag even when nothing was
				   // deleted.
				   oclistener.setFinishActivity(false);
				   if (delCount > 0){
					   Toast.makeText(this, getString(R.string.curr_deleted), 500).show();
				   }
				} catch (Exception e) {
				   Log.e(TAG, e.getMessage(), e);
				}
			break;
		case 4:
			startUpdate();
			break;
		case 5:
			// Makes the selected row the new base, with the title and toast updated because
			// showToast is true.
			recalculateRates(Uri.parse(ProviderMetaData.CONTENT_URI.toString() + "/" +  getSelectedItemId()), null, null, true);
			break;
		case 10:
			InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Opening the keyboard lets typed text reach the list's text filter.
			in.showSoftInput(getListView(), 0);
			break;
		default:
			startActivity(intent);
			break;
		}
		
		return true;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id){
		Intent intent = new Intent("sk.dorvaro.ccalc.intent.action.EDIT");
		// The click id is the row _id from the adapter's cursor, so the editor opens that row.
		intent.setData(Uri.parse("content://sk.dorvaro.ccalc.provider.Provider/currencies/"+id));
		startActivity(intent);
	}
	
	/**
	 * Returns null when nothing was fetched. It returns an empty map when the table was seeded or
	 * no problems occurred. Otherwise the map holds "message", plus "web_currencies" with fetched
	 * codes that have no row. This runs on the worker thread started by startUpdate.
	 */
	private HashMap<String, Object> updateFromWeb(boolean finish_when_complete){
		// Fetched rates are keyed by currency code. Matched entries are removed as the table is
		// walked, so whatever remains are codes with no row in the table.
		HashMap<String, Currency> web_currencies = new HashMap<String, Currency>();
		HashMap<String, Object> result = new HashMap<String, Object>();
		web_currencies = getCurrencies(web_currencies);
		// Covers both a failed fetch and the empty map getCurrencies returns after posting a
		// network-problem message.
		if(web_currencies==null || web_currencies.size()==0){
	    	Log.e(TAG, "There are no currencies parsed! Something must have gone wrong...");
			return null;
		}else{
			Cursor c = getContentResolver().query(ProviderMetaData.CONTENT_URI, new String[]{"curr", "name", "value", "ivalue", "custom", "active", "modified"}, null, null, null);
			long modified = (new Date()).getTime();
			// Stored as "CODE;rate": for example "USD;1.3" gives bc "USD" and br 1.3, and a
			// missing file gives "EUR;1.0".
			String bcArr = readBaseCurrency(false);
			String bc = bcArr.split(";")[0];
			Double br = Double.valueOf(bcArr.split(";")[1]);

			singleton = SingletonFunctionality.getInstance(this);
			//If there are no currencies in DB, insert everything we found now...
			if(c.getCount()==0){
				//Make sure Euro is in the currencies table as well...
				web_currencies.put("EUR", new Currency("EUR", "Euro", 1.0, 1.0));
				// Every fetched code, EUR included, becomes a new active, non-custom row. No
				// report is built, so the result stays empty.
				Set<String> keys = web_currencies.keySet();
				Iterator<String> i = keys.iterator();
				String key;
				while (i.hasNext()) {
					key = i.next();
					Currency curr = web_currencies.get(key);
					insert(curr, modified);
				}
			}else{
				//It's necessary to set base_currency to EUR before doing anything, because web_currencies contains currency values based on EUR
				if(!"EUR".equals(bc)) recalculateRates(null, "EUR", br, false);
				// Queried again because the switch to EUR has just rewritten every row's values.
				c.close();
				c = getContentResolver().query(ProviderMetaData.CONTENT_URI, new String[]{"curr", "name", "value", "ivalue", "custom", "active", "modified"}, null, null, null);
				if (c.moveToFirst()) {
					//First set up an empty Vector to collect unupdated currencies...
					Vector<String> unupdated = new Vector<String>();
					//And HashMap of currencies which are not in Web
					HashMap<String, boolean[]> notfound = new HashMap<String, boolean[]>();
				    Vector<String> customs = new Vector<String>();
				    // Each row lands in exactly one bucket. It is either updated and removed from
				    // the map, or put in unupdated, or put in notfound with its custom and active
				    // flags, or added to customs.
				    do {
						String key = c.getString(c.getColumnIndex("curr"));
				    	boolean custom = c.getInt(c.getColumnIndex("custom"))==1 ? true : false;
				    	boolean active = c.getInt(c.getColumnIndex("active"))==1 ? true : false;
				    	//If this currency is not custom, update it...
						if(!custom){
							Currency curr = web_currencies.get(key);
							if(curr!=null){
								// update reports failure only when the provider throws; zero
								// matching rows still counts as success.
								boolean success = update(curr, custom, active, modified);
								if(!success){
									unupdated.add(key);
								}else{
									//if currency was successfully updated, remove it from HashMap...
									web_currencies.remove(key);
								}
							}else{
								//in that case, this currency is not found on Web...
								notfound.put(key, new boolean[]{custom, active});
							}
						}else{
							//If it is a custom currency, remove it from HashMap...
							customs.add(key);
							web_currencies.remove(key);
						}
						// A failing move ends the loop instead of aborting the whole update.
						try{
							c.moveToNext();
						}catch(Exception ex){
							break;
						}
				    } while (!c.isAfterLast());

					String message = "";
					notfound.remove("EUR"); // EUR is always OK.
					if(notfound.size()>0){
						// Codes missing from the downloads get a second try through the per-code
						// feed when RSS and at least one download source are enabled. Codes that
						// still fail go into the report. When that path is off, all missing codes
						// go into the report.
						if(Prefs.isRssAllowed(this) && (Prefs.isECBAllowed(this) || Prefs.isAdditionalAllowed(this))){
							//In that case, I should try to update currencies from RSS
							Vector<String> rssFailed = updateFromRSS(notfound, bc, br, modified);
							if(rssFailed.size()>0){
								Iterator<String> i = rssFailed.iterator();
								message += updateReport(i, rssFailed.size(), getString(R.string.report_not_found), false)+'\n';
							}
						}else if(notfound.size() > 0){
							Iterator<String> i = notfound.keySet().iterator();
							message += updateReport(i, notfound.size(), getString(R.string.report_not_found), false)+'\n';
						}
					}
					//If report about unupdated currencies is not empty, display it...
					if(unupdated.size()>0){
						// Each section already ends in a newline, and one more is added before the
						// next, so sections are separated by a blank line.
						if (!message.equals("")) message += '\n';
						Iterator<String> i = unupdated.iterator();
						String reportUnupdated = updateReport(i, unupdated.size(), getString(R.string.report_not_updated_error), false);
						message += reportUnupdated+'\n';
					}
					//custom currencies are not updated as well, so add them to the report...
					if (customs.size()>0){
						if(!message.equals("")) message += '\n';
						Iterator<String> i = customs.iterator();
						String reportCustoms = updateReport(i, customs.size(), getString(R.string.report_not_updated_disable), false);
						message += reportCustoms+'\n';
					}
					//if web_currencies HashMap still contains some currencies, there are currencies we got from web not present in DB
					if(web_currencies.size()>0){
						if(!message.equals("")) message += '\n';
						Set<String> keys = web_currencies.keySet();
						Iterator<String> i = keys.iterator();
						String notInDBReport = updateReport(i, web_currencies.size(), getString(R.string.report_not_in_db), true);
						message += notInDBReport+'\n';
					}
					// A non-empty report clears the listener's finish flag and is returned for the
					// notification. web_currencies goes with it only when some fetched codes have
					// no row.
					if(!"".equals(message)){
						oclistener.setFinishActivity(false);
						if(web_currencies.size()>0){
							result.put("message", message);
							result.put("web_currencies", web_currencies);
						}else{
							result.put("message", message);
						}
					}
				}
			}
			// Closes whichever cursor is current: the first one when the table was just seeded,
			// otherwise the re-queried one.
			c.close();
			// After update, recalculate rates using the old base_currency
			if(!"EUR".equals(bc)) recalculateRates(null, bc, br, false);
			// startUpdate passes false, so the update it starts never finishes the activity here.
			if(finish_when_complete) finish();
		}
		
		return result;
	}
	
	/**
	 * Fetches each code the downloads lacked through the SAX feed parser and writes it back with
	 * that row's stored custom and active flags. Codes whose parse throws are returned and their
	 * rows are left unchanged.
	 */
	private Vector<String> updateFromRSS(HashMap<String, boolean[]> notFound, String curr, Double rate, long modified){
		Vector<String> unupdated = new Vector<String>();
		Set<String> notFoundCodes = notFound.keySet();
		if(singleton==null) singleton = SingletonFunctionality.getInstance(this);
		Currency currency = null;
		AndroidSaxFeedParser saxParser = new AndroidSaxFeedParser();
		for (Iterator<String> cIterator = notFoundCodes.iterator(); cIterator.hasNext();) {
			String ccode = cIterator.next();
			try{
				if(!"EUR".equals(ccode)){
					currency = saxParser.parse(ccode);
				}
			}catch(RuntimeException e){
				unupdated.add(ccode);
				continue;
			}
			// The parsed rate is passed through convertCurrency with 1.0 for both other arguments.
			// The inverse is then recomputed from the result, so value and ivalue stay reciprocal.
			currency.value = Double.valueOf(singleton.convertCurrency(currency.value, 1.0, 1.0));
			currency.ivalue = 1.0/currency.value;
			update(currency, notFound.get(ccode)[0], notFound.get(ccode)[1], modified);
		}
		return unupdated;
	}
	
	/**
	 * Fills the map from the enabled sources and returns it. An empty map means a network problem
	 * was already signalled; the RSS-only path can return null.
	 */
	private HashMap<String, Currency> getCurrencies(HashMap<String, Currency> web_currencies){
		CurrenciesGetter cg = new CurrenciesGetter(this);
		Parser p = new Parser();
		String update_file;
		// With web access off, a local file is parsed as source type 1 instead of downloading
		// anything.
		if(!Prefs.isWebAllowed(this)){
			update_file = cg.readFakeFile();
			if(!"".equals(update_file)){
				web_currencies = p.parse(update_file, 1, web_currencies);
			}
		}else{
			// The additional source (read(2), parsed as type 2) is read first, then the ECB source
			// (read(1), type 1); both are parsed into the same map.
			if(Prefs.isAdditionalAllowed(this)){
				update_file = cg.read(2);
				if(!"".equals(update_file)){
					// CurrenciesGetter signals failure with this string. A failed additional
					// download aborts at once, while a failed ECB download aborts only if nothing
					// was collected before it. The toast goes through the handler because this
					// runs on the worker thread.
					if("network.problems".equals(update_file)){
						Message msg = Message.obtain();
						msg.arg1 = MSG_NO_NETWORK;
						handler.sendMessageDelayed(msg, 50);
						return new HashMap<String, Currency>();
					}
					web_currencies = p.parse(update_file, 2, web_currencies);
				}
			}
			if(Prefs.isECBAllowed(this)){
				update_file = cg.read(1);
				if(!"".equals(update_file)){
					if("network.problems".equals(update_file) && (web_currencies==null || web_currencies.size()==0)){
						Message msg = Message.obtain();
						msg.arg1 = MSG_NO_NETWORK;
						handler.sendMessageDelayed(msg, 50);
						return new HashMap<String, Currency>();
					}
					web_currencies = p.parse(update_file, 1, web_currencies);
				}
			}
			// RSS supplies every rate, replacing the map, only when both download sources are off.
			if(!Prefs.isECBAllowed(this) && !Prefs.isAdditionalAllowed(this) && Prefs.isRssAllowed(this)){
				web_currencies = readAllCurrenciesFromRSS();
			}
			// EUR is added at 1.0 because the fetched rates are relative to it.
			if(web_currencies!=null && web_currencies.size()>0) web_currencies.put("EUR", new Currency("EUR", "Euro", 1.0, 1.0));
		}
	
		return web_currencies;
	}
	
	/**
	 * Builds a map from the per-code feed for every non-custom code in the table except EUR. Codes
	 * whose parse throws are left out, and null is returned when the table is empty.
	 */
	private HashMap<String, Currency> readAllCurrenciesFromRSS() {
		Cursor c = getContentResolver().query(ProviderMetaData.CONTENT_URI, new String[]{"curr", "custom"}, null, null, null);
		if(c!=null && c.getCount()!=0){
			HashMap<String,Currency> web_currencies = null;
			if(c.moveToFirst()){
				web_currencies = new HashMap<String,Currency>();
				Currency currency = null;
				AndroidSaxFeedParser saxParser = new AndroidSaxFeedParser();
			    do {
			    	String ccode = c.getString(c.getColumnIndex("curr"));
			    	boolean custom = c.getInt(c.getColumnIndex("custom"))==1 ? true : false;
			    	if(!custom && !ccode.equals("EUR")){
						try{
							currency = saxParser.parse(ccode);
							Log.i("Currency:", currency.curr+"|"+currency.name+"|"+currency.value+"|"+currency.ivalue);
							web_currencies.put(ccode, currency);
						}catch(RuntimeException e){
							// continue in a do-while jumps straight to the loop condition and
							// skips the move at the bottom. The cursor is advanced here so the
							// same row is not read again.
							c.moveToNext();
							continue;
						}
			    	}
			    	c.moveToNext();
			    } while (!c.isAfterLast());
			}
		    c.close();
		    return web_currencies;
		}
		return null;
	}

	/**
	 * Builds one report line of the form "<count> <noun> (USD, GBP, JPY) <verb> <secondPart>". The
	 * noun form is chosen for a count of 1, a count of 2 to 4, or any other count; the verb is
	 * singular only for a count of 1.
	 */
	private String updateReport(Iterator<String> i, int count, String secondPart, boolean notDownloaded){
		String currencyWord = "", report, verb = "", errCurr = "";
		if(count == 1) currencyWord = getString(R.string.report_currency);
		else if (count >1 && count<5) currencyWord = getString(R.string.report_currencies2to4);
		else currencyWord = getString(R.string.report_currencies);
		if(count == 1) verb = getString(R.string.report_is_not);
		else if (count >1 && count<5) verb = getString(R.string.report_are_not);
		else verb = getString(R.string.report_are_not);
		if(notDownloaded){
			if(count == 1) verb = getString(R.string.report_is_not);
			else verb = getString(R.string.report_are_not);			
		}
		// next is called before hasNext, so the iterator must hold at least one element. Every
		// caller here passes a non-empty collection.
		do {
			errCurr += i.next()+", ";
        } while (i.hasNext());
		// Drops the trailing ", " left after the last code.
		errCurr = errCurr.substring(0, errCurr.length()-2);
		report = count +" "+currencyWord+" ("+errCurr+") "+verb+" "+secondPart;
		return report;
	}

	/**
	 * Adds a row that is active and not custom, with the name replaced by a localized one where
	 * the singleton has it.
	 */
	public void insert(Currency curr, long modified){
		ContentValues values = new ContentValues();
		values.put("curr", curr.curr);
		values.put("name", getLocalizedName(curr.curr, curr.name));
		values.put("value", curr.value);
		values.put("ivalue", curr.ivalue);
		values.put("custom", false);
		values.put("active", true);
		values.put("modified", modified);
		try {
		   getContentResolver().insert(ProviderMetaData.CONTENT_URI, values);
		} catch (Exception e) {
		   Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Overwrites every column of the row whose code equals curr.curr. Returns true whenever the
	 * provider call does not throw, even if no row matched.
	 */
	public boolean update(Currency curr, boolean custom, boolean active, long modified) {
		boolean isUpdated = false;
		ContentValues values = new ContentValues();
		values.put("curr", curr.curr);
		values.put("name", getLocalizedName(curr.curr, curr.name));
		values.put("value", curr.value);
		values.put("ivalue", curr.ivalue);
		values.put("custom", custom);
		values.put("active", active);
		values.put("modified", modified);
		
		try {
		   getContentResolver().update(
		       ProviderMetaData.CONTENT_URI,
		       values,
				"curr = ?",
		       new String[] {curr.curr}
		   );
		   isUpdated = true; 
		} catch (Exception e) {
		   Log.e("update", e.getMessage(), e);
		}
		return isUpdated;
	}
	
	/**
	 * Looks up the code in the singleton's code-to-name map and falls back to default_name when
	 * there is no entry.
	 */
	private String getLocalizedName(String curr, String default_name){
		String name = default_name;
		if(singleton==null) singleton = SingletonFunctionality.getInstance(this);	
		String slk = singleton.getSlovakCurrNames().get(curr);
		if(slk!=null){
			name = slk;			
		}
		return name;
	}
	
	/**
	 * Shows a one-button dialog whose button goes to the given activity's shared click listener.
	 */
	public void message(String title, String message, String button, ListCurrenciesActivity activity){
		AlertDialog.Builder b = new AlertDialog.Builder(activity)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(button, activity.oclistener);
		b.show();
	}
	
	/**
	 * Sets the action and data on this activity's listener before the dialog is shown, so a button
	 * press acts on this data.
	 */
	public void messageWithChoice(String title, String message, String button_pos, String button_neg, ListCurrenciesActivity activity, Object data){
		oclistener.setAction(OnClickListener.ACTION_UPDATE_REST);
		oclistener.setData(data);

		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(title)
		 .setMessage(message)
		 .setPositiveButton(button_pos, activity.oclistener)
		 .setNegativeButton(button_neg, oclistener)
		 .setNeutralButton(getString(R.string.fake_file), activity.oclistener);
		b.show();
	}
	
	/**
	 * Reads base_currency.conf, where the last non-blank line wins. With curr true only the code
	 * before ';' is returned, otherwise the whole "CODE;rate" line. An existing file with no
	 * non-blank line gives an empty string.
	 */
	private String readBaseCurrency(boolean curr){
		String str_bc = "";
		FileInputStream fstream;
		try {
			fstream = openFileInput("base_currency.conf");
		} catch (FileNotFoundException e) {
			//If there is no such file, take EUR as base currency...
			return (curr) ? "EUR" : "EUR;1.0";
		}
		DataInputStream in = new DataInputStream(fstream);
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String strLine;
		try {
			while ((strLine = br.readLine()) != null){
				  if(!"".equals(strLine)){
					  str_bc = strLine;
				  }
			}
			in.close();
		} catch (IOException e) {
			Log.e(TAG, "Error", e);
		}
		return (curr) ? str_bc.split(";")[0] : str_bc; 
	}

	/**
	 * Replaces base_currency.conf with a single "CODE;rate" line. EUR is always saved with rate
	 * 1.0, whatever ivalue is passed. Returns false if opening or writing fails.
	 */
	private boolean saveBaseCurrency(String curr, String ivalue) {
	  boolean res = true;
	  FileOutputStream fOut;
	  try {
		  fOut = openFileOutput("base_currency.conf", Context.MODE_PRIVATE);
		  OutputStreamWriter osw = new OutputStreamWriter(fOut); 
		  if(curr.equals("EUR")) osw.write(curr+";1.0"); else osw.write(curr+";"+ivalue);
		  
		  osw.flush();
		  osw.close();
	  } catch (FileNotFoundException e) {
		  Log.e(TAG, "FileNotFoundException", e);
		  res = false;
	  } catch (IOException e) {
		  Log.e(TAG, "IOException", e);
		  res = false;
	  }
	  return res;
	}

	/**
	 * Makes a currency the base and rewrites value and ivalue of every row relative to it. The
	 * base comes either from a row URI or from a code. When exactly one row matches, its code and
	 * stored ivalue are used; otherwise curr and ivalue must both be non-null, or nothing is
	 * changed.
	 */
	private void recalculateRates(Uri forCurrency, String curr, Double ivalue, boolean showToast){
		Cursor cu = null;
		if(forCurrency != null){
			cu = getContentResolver().query(forCurrency, new String[] {"curr", "name", "value", "ivalue", "custom", "active"}, null, null, null);
		}else{
			cu = getContentResolver().query(Uri.parse("content://sk.dorvaro.ccalc.provider.Provider/currencies/"), new String[] {"curr", "name", "value", "ivalue", "custom", "active"}, "curr = ?", new String[] {curr}, null);
		}
		// Evaluates as getCount()==1 || (ivalue!=null && curr!=null), so a single matching row
		// takes precedence over the passed rate.
		if(cu.getCount()==1 || ivalue!=null && curr !=null){
			String forCurr = curr;
			if(cu.getCount()==1){
				cu.moveToFirst();
				int currN = cu.getColumnIndex("curr");
				int ivalN = cu.getColumnIndex("ivalue");
				forCurr = cu.getString(currN);
				try{
					// An unparsable stored ivalue falls back to 1.0.
					ivalue = Double.parseDouble(cu.getString(ivalN));
				}catch(Exception e){
					ivalue = 1.0;
				}
			}
			//Do the new recalculation for real
			Cursor cur = getContentResolver().query(ProviderMetaData.CONTENT_URI, new String[]{"_id", "curr", "name", "value", "ivalue", "custom", "active"}, null, null, null);
			long modified = (new Date()).getTime();
			if(cur.getCount()>0){
				cur.moveToFirst();
				do{
					if(singleton==null) singleton = SingletonFunctionality.getInstance(this);
					Double value = 1.0;
					// Columns are read by position in the projection: 1 curr, 2 name, 3 value, 5
					// custom, 6 active. The base row itself gets convertCurrency(1.0, 1.0, 1.0).
					// Every other row combines the base's ivalue with its own value column, and
					// each stored ivalue is 1/value.
					if(forCurr.equals(cur.getString(1))){
						value = Double.valueOf(singleton.convertCurrency(1.0, 1.0, 1.0));
					}else{
						value = Double.valueOf(singleton.convertCurrency(1.0, ivalue, cur.getDouble(3)));
					}
					Currency c = new Currency(cur.getString(1), cur.getString(2), value, 1/value);
					
					boolean custom = cur.getInt(5)==0 ? false : true; 
					// Rewrites the row but keeps its custom and active flags.
					update(c, custom, cur.getInt(6)==0 ? false : true, modified);
					cur.moveToNext();
				}while(!cur.isAfterLast());
			}
			// The base file is written only after every row has been rewritten, so it names the
			// base the table is now relative to.
			cur.close();

			//Store the new base currency and its rate into file base_currency.conf
			saveBaseCurrency(forCurr, ivalue.toString());
			
			// Only the menu and SET_BASE paths pass true. updateFromWeb passes false, so no UI
			// calls are made while this runs on the worker thread.
			if(showToast){
				setTitle(getResources().getString(R.string.curr_list)+" "+forCurr+")");
				Toast.makeText(this, getResources().getString(R.string.new_base_curr_set)+" "+forCurr, 500).show();
			}			
		}
		cu.close();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog loadingDialog = null;
		
		// Only DIALOG_PROCESSING builds a dialog: an indeterminate progress spinner that can be
		// cancelled. Any other id gets null.
		if(id == DIALOG_PROCESSING){
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getString(R.string.processing));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
		}
		
		return loadingDialog;
	}
	
	public void startUpdate(){
		ConnectivityManager connMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = connMan.getActiveNetworkInfo();
		// Without an active network the update is refused only when web access is enabled; the
		// local-file path still runs offline.
		if(ni==null && Prefs.isWebAllowed(this)){
			Toast.makeText(this, getString(R.string.network_off), 1000).show();
			
		}else{
			// Orientation is locked and the progress dialog shown before the worker starts. When
			// updateFromWeb returns, whatever the result, the worker dismisses the dialog and
			// unlocks orientation.
			singleton = SingletonFunctionality.getInstance(this);
			//lock screen orientation while updating...
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			// show dialog to user...
			showDialog(DIALOG_PROCESSING);
			// start a new thread to perform the work
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					// PERFORM THE TASK
					HashMap<String, Object> report = updateFromWeb(false);
					// The report is handed to the singleton even when it is null; only a report
					// with a message also produces a notification.
					singleton.setReport(report);
					if (report!=null && report.containsKey("message")){
						showNotification((String)report.get("message"));
					}
					try{
						dismissDialog(DIALOG_PROCESSING);	
					}catch(Exception ex){
						// The activity may already be gone, so there is no dialog to dismiss
					}
					//unlock the screen orientation to allow orientation change again
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			});
			t.start();
		}			

	}
	
	/**
	 * Posts the update report as a notification that opens IncomingMessageView. The same
	 * notification id is used every time, so a new report replaces the previous one.
	 */
	protected void showNotification(String message) {
		NotificationManager nm = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        Intent msg = new Intent(this, IncomingMessageView.class);
        PendingIntent intent = PendingIntent.getActivity(this, 0, msg, PendingIntent.FLAG_IMMUTABLE);
        String tickerText = getString(R.string.imcoming_message_ticker_text, message);
        Notification notif = new Notification(R.drawable.notif, tickerText, System.currentTimeMillis());
        notif.setLatestEventInfo(this, getString(R.string.update_report), message, intent);
        // The vibration pattern alternates off and on times in milliseconds, starting with a 100
        // ms pause.
        if(Prefs.isVibrateUpdateAllowed(this))
        	notif.vibrate = new long[] { 100, 250, 100, 500};
        nm.notify(R.string.imcoming_message_ticker_text, notif);
	}
	
	
	/**
	 * Message kinds travel in arg1, not in what.
	 */
	private static final int MSG_DONE = 0;
	private static final int MSG_NO_NETWORK = 10;
	
	/**
	 * Created together with the activity, so handleMessage runs on the thread that built the
	 * activity; worker code posts here to reach the UI.
	 */
	private Handler handler = new Handler() {
        @Override public void handleMessage(Message msg) {
            switch(msg.arg1) {
                case MSG_DONE:
                	// MSG_DONE reveals the ad container when response is "A", otherwise the image
                	// banner that showAD prepared.
                	if("A".equals(response)){
                		findViewById(R.id.ad).setVisibility(View.VISIBLE);
                	}else{
                		findViewById(R.id.mobclix).setVisibility(View.VISIBLE);                		
                	}
                    break;
                case MSG_NO_NETWORK:
                	Toast.makeText(ListCurrenciesActivity.this, getString(R.string.network_problems), 1000).show();
            }
        }
	};
	
	@Override
	protected void onStop() {
		super.onStop();
		// Ends the analytics session opened in onStart, so the two calls stay paired each time the
		// activity becomes visible and is hidden.
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		SharedPreferences settings = getSharedPreferences(MainActivity.PREFS_NAME, MODE_PRIVATE);
		boolean calcOn = settings.getBoolean("calc.on", false);
		// The title is rebuilt from base_currency.conf on every start, so it shows a base chosen
		// while the activity was hidden.
		if(calcOn){
			// With the custom title, the base code goes to the left text and dateLastUpdate to the
			// right; otherwise the plain window title is used.
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_1);
			((TextView)findViewById(R.id.right_text)).setText(dateLastUpdate);
			((TextView)findViewById(R.id.left_text)).setText(getResources().getString(R.string.curr_list)+" "+readBaseCurrency(true)+")");
		}else{
			setTitle(getResources().getString(R.string.curr_list)+" "+readBaseCurrency(true)+")");
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the release of the search key is handled and consumed; any other key returns false
		// so the list still handles it.
		if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP){
			InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			in.showSoftInput(getListView(), 0);
			return true;
		}
		return false;
	}
	
	/**
	 * Shows entry 3 of the banner tables as a clickable image that opens that entry's link,
	 * falling back to the about homepage if starting the first link throws.
	 */
	private void showAD(){
			((ImageView)findViewById(R.id.mobclix)).setImageResource(Advertisements.banners[3]);
			findViewById(R.id.mobclix).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent adIntent = new Intent(Intent.ACTION_VIEW);
					adIntent.setData(Uri.parse(getString(Advertisements.bannersUrl[3])));
					try{
						startActivity(adIntent);
					}catch(Exception e){
						adIntent.setData(Uri.parse(getString(R.string.about_homepage)));
						startActivity(adIntent);
					}
				}
			});
	}

}
