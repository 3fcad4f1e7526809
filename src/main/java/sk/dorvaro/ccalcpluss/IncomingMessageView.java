/*
 * Shows the result of a rate download held by SingletonFunctionality: any "message" text and, when
 * a "web_currencies" map is present, OK and No buttons. OK rescales each downloaded currency by
 * the base multiplier, sets its inverse and saves it, with one timestamp shared by the batch. No
 * just closes the screen. Opening the screen also cancels a notification.
 */
package sk.dorvaro.ccalcpluss;

import android.app.Activity;
import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.helper.Currency;
import sk.dorvaro.ccalcpluss.helper.Prefs;
import sk.dorvaro.ccalcpluss.helper.SingletonFunctionality;

public class IncomingMessageView
extends Activity {
	
	/**
	 * Code keys mapped to helper Currency objects. It is set only when the rates map holds
	 * "web_currencies", which is also the only case where the OK button exists.
	 */
	private HashMap webCurrencies;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incoming_message_view);
		
		setTitle(R.string.update_report);
		SingletonFunctionality functionality = SingletonFunctionality.getInstance(this);
		HashMap map = functionality.getRates();
		if ((map != null) && map.containsKey("message")) {
			((TextView) findViewById(R.id.message)).setText((String) map.get("message"));
		}
		if ((map != null) && map.containsKey("web_currencies")) {
			webCurrencies = (HashMap) map.get("web_currencies");
			findViewById(R.id.b_ok).setVisibility(View.VISIBLE);
			findViewById(R.id.b_ok).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SingletonFunctionality functionality = SingletonFunctionality.getInstance(IncomingMessageView.this);
					Iterator iterator = webCurrencies.keySet().iterator();
					long current = (new Date()).getTime();
					// The multiplier is the text after the first ';' in the base code string, so
					// that string must contain a ';' followed by a number.
					Double multiplier = Double.valueOf(ListCurrenciesActivity.getBaseCurrencyCode(IncomingMessageView.this, false).split(";")[1]);
					while (iterator.hasNext()) {
						Currency currency = (Currency) webCurrencies.get(iterator.next());
						currency.value = Double.valueOf(functionality.multiplyToPlainString(Double.valueOf(1.0), multiplier, currency.value));
						// The inverse comes from the rescaled value, so a zero value gives
						// Infinity here. storeWebCurrency skips that case.
						currency.ivalue = 1/currency.value;
						storeWebCurrency(currency, current);
					}
					Toast.makeText(IncomingMessageView.this, R.string.update_completed, 500).show();
					IncomingMessageView.this.finish();
				}
			});
			findViewById(R.id.b_no).setVisibility(View.VISIBLE);
			findViewById(R.id.b_no).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					IncomingMessageView.this.finish();
				}
			});
		}
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The notification is cancelled using a string resource id as its id.
		notificationManager.cancel(R.string.imcoming_message_ticker_text);
	}

	public void storeWebCurrency(Currency webCurrency, long timestamp) {
		// Zero values are skipped because their inverse is infinite and new BigDecimal(double)
		// throws on infinity. The last-update time is therefore set only when a currency is
		// actually saved.
		if (webCurrency.value != 0) {
			DB.saveCurrency(this, new sk.dorvaro.ccalcpluss.ojects.Currency(webCurrency.code,
					webCurrency.name,
					new BigDecimal(webCurrency.value),
					new BigDecimal(webCurrency.ivalue),
					Boolean.FALSE,
					Boolean.TRUE,
					timestamp));
			Prefs.setLastUpdate(this, timestamp);
		}
	}
	
}
