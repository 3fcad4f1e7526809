/*
 * Builds ListenerServiceFromWear and feeds MessageEvent objects straight to onMessageReceived. It
 * checks that an unrelated path starts nothing and that "/start-currency-converter" starts
 * ConvertActivity in a new task.
 */
package sk.dorvaro.ccalc.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sk.dorvaro.ccalc.ConvertActivity;

@RunWith(RobolectricTestRunner.class)
public class ListenerServiceFromWearTest {

	/**
	 * Only the path varies. The payload is empty, and the request id and source node are fixed.
	 */
	private static MessageEvent message(final String path) {
		return new MessageEvent() {
			public int getRequestId() { return 1; }
			public String getPath() { return path; }
			public byte[] getData() { return new byte[0]; }
			public String getSourceNodeId() { return "watch"; }
		};
	}

	@Test
	public void startMessageOpensTheConverter() {
		ListenerServiceFromWear service = Robolectric.buildService(ListenerServiceFromWear.class).create().get();
		service.onMessageReceived(message("/other"));
		// The started-activity queue is empty after the unrelated path, so the next read sees only
		// what the start message launches.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		service.onMessageReceived(message("/start-currency-converter"));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ConvertActivity.class.getName(), started.getComponent().getClassName());
		// Masking leaves other flags free. NEW_TASK is needed to start an activity from a service
		// context.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
