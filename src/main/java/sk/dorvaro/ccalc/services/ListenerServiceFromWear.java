/*
 * Receives Wearable messages and launches the converter screen when one arrives on the start path.
 * Messages on any other path are ignored.
 */
package sk.dorvaro.ccalc.services;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import sk.dorvaro.ccalc.ConvertActivity;

public class ListenerServiceFromWear extends WearableListenerService {
	
	private static final String startPath = "/start-currency-converter";
	
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		
		if(messageEvent.getPath().equals(startPath)) {
			Intent intent = new Intent(this, ConvertActivity.class);
			// A service has no task of its own, so starting an activity from it needs the new-task
			// flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
