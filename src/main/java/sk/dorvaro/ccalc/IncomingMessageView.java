/*
 * Shows an update report that the shared singleton holds as a map, and always cancels the matching
 * notification. When the report also carries a map of downloaded currencies, it shows OK and No
 * buttons. OK recomputes each currency's value against the base rate read from base_currency.conf,
 * derives ivalue as its reciprocal and inserts every currency with one shared timestamp. No simply
 * closes the screen.
 */
package sk.dorvaro.ccalc;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import sk.dorvaro.ccalc.helper.Currency;
import sk.dorvaro.ccalc.helper.SingletonFunctionality;
import sk.dorvaro.ccalc.provider.ProviderMetaData;

public class IncomingMessageView extends Activity {

	/**
	 * Set only when the report has a "web_currencies" entry; the OK handler iterates it.
	 */
	private HashMap<String, Currency> web_currencies;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incoming_message_view);
		setTitle(R.string.update_report);

		SingletonFunctionality singleton = SingletonFunctionality.getInstance(this);
		HashMap<String, Object> report = singleton.getReport();
		// A null report or a report without a "message" key leaves the layout's text in place.
		if (report != null && report.containsKey("message")) {
			((TextView) findViewById(R.id.message)).setText((String) report.get("message"));
		}
		if (report != null && report.containsKey("web_currencies")) {
			web_currencies = (HashMap<String, Currency>) report.get("web_currencies");
			findViewById(R.id.b_ok).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_ok)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SingletonFunctionality singleton = SingletonFunctionality.getInstance(IncomingMessageView.this);
					Iterator<String> it = web_currencies.keySet().iterator();
					Currency curr;
					// One timestamp is taken before the loop, so every inserted row gets the same
					// modified value.
					long modified = (new Date()).getTime();
					// The rate is the part after ';' of the base line, e.g. 1.3 from "USD;1.3", or
					// 1.0 when the file is missing.
					Double irateS = Double.valueOf(readBaseCurrency(false).split(";")[1]);
					while (it.hasNext()) {
						curr = web_currencies.get(it.next());
						curr.value = Double.valueOf(singleton.convertCurrency(1.0, irateS, curr.value.doubleValue()));
						// The inverse rate is the reciprocal of the converted value, e.g. a value
						// of 0.5 gives ivalue 2.0.
						curr.ivalue = 1.0 / curr.value.doubleValue();
						insert(curr, modified);
					}
					Toast.makeText(IncomingMessageView.this, R.string.update_completed, 500).show();
					finish();
				}
			});
			findViewById(R.id.b_no).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.b_no)).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(R.string.imcoming_message_ticker_text);
	}

	/**
	 * Downloaded currencies are always stored as non-custom and active, and any exception from the
	 * insert is ignored.
	 */
	public void insert(Currency curr, long modified) {
		ContentValues values = new ContentValues();
		values.put("curr", curr.curr);
		values.put("name", curr.name);
		values.put("value", curr.value);
		values.put("ivalue", curr.ivalue);
		values.put("custom", false);
		values.put("active", true);
		values.put("modified", modified);

		try {
			getContentResolver().insert(ProviderMetaData.CONTENT_URI, values);
		} catch (Exception e) {
		}
	}

	/**
	 * Same reading rule as in EditActivity: a missing file gives the EUR defaults, and otherwise
	 * the last non-empty line is used.
	 */
	private String readBaseCurrency(boolean justCurrID) {
		String baseCurr = "";
		FileInputStream fstream;
		try {
			fstream = openFileInput("base_currency.conf");
		} catch (FileNotFoundException e) {
			return justCurrID ? "EUR" : "EUR;1.0";
		}

		DataInputStream in = new DataInputStream(fstream);
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String strLine;
		try {
			while ((strLine = reader.readLine()) != null) {
				if (!"".equals(strLine)) {
					baseCurr = strLine;
				}
			}
			in.close();
		} catch (IOException e) {
		}
		return justCurrID ? baseCurr.split(";")[0] : baseCurr;
	}
}
