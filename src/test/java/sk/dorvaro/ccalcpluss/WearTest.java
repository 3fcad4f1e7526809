/*
 * Robolectric tests of the watch app under the watch qualifier: converting a typed amount with a
 * rate saved as if received from the phone, storing slot icons with a fallback image, and editing
 * a number on the keypad. The keypad is a separate activity started for a result, so the tests
 * build it from the recorded intent and hand its result back to the main screen themselves.
 */
package sk.dorvaro.ccalcpluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import sk.dorvaro.ccalcpluss.helper.Constants;
import sk.dorvaro.ccalcpluss.helper.DataLayerListenerService;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "watch")
public class WearTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static NumberActivity keypad(Intent intent) {
		return Robolectric.buildActivity(NumberActivity.class, intent).setup().get();
	}

	@Test
	public void slotFromThePhoneConvertsTheTypedNumber() {
		// USD at rate 2 is stored in the second slot before MainActivity is built, so the screen
		// reads it on creation; the first slot starts at 0.
		DataLayerListenerService.saveCurrency(RuntimeEnvironment.getApplication(), Constants.CURRENCY2, "USD", 2d);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("0", text(main, R.id.t_curr1));

		main.findViewById(R.id.t_curr1).performClick();
		// Tapping the first amount starts NumberActivity for a result; Robolectric only records
		// that request, so the keypad is built from its intent and the answer is delivered with
		// receiveResult.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		NumberActivity numbers = keypad(request.intent);
		numbers.findViewById(R.id.t_1).performClick();
		numbers.findViewById(R.id.t_0).performClick();
		numbers.findViewById(R.id.i_ok).performClick();
		shadowOf(main).receiveResult(request.intent, shadowOf(numbers).getResultCode(), shadowOf(numbers).getResultIntent());

		// Typing 1 then 0 gives 10, shown as typed; slot two shows 10 × 2 = 20.00, and slot three
		// shows 10.00, both with two decimals.
		assertEquals("10", text(main, R.id.t_curr1));
		assertEquals("20.00", text(main, R.id.t_curr2));
		assertEquals("10.00", text(main, R.id.t_curr3));
	}

	@Test
	public void slotIconIsStoredAndReadBackWithCnanAsFallback() {
		Context context = RuntimeEnvironment.getApplication();
		// A 3×3 bitmap saved under "101" reads back 3 pixels wide, while "102", never saved, gives
		// a fallback image 32 pixels wide.
		assertTrue(DataLayerListenerService.saveImageToInternalStorage(context,
				Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888), "101"));
		assertEquals(3, DataLayerListenerService.getImage(context, "101").getWidth());
		assertEquals(32, DataLayerListenerService.getImage(context, "102").getWidth());
	}

	@Test
	public void keypadEditsAndReturnsItsNumber() {
		// The passed "1,234.5" loses its grouping comma; after 7, the point key adds nothing,
		// because the number already holds a point.
		NumberActivity numbers = keypad(new Intent().putExtra("param.number", "1,234.5"));
		assertEquals("1234.5", text(numbers, R.id.t_number));
		numbers.findViewById(R.id.t_7).performClick();
		numbers.findViewById(R.id.t_point).performClick();
		assertEquals("1234.57", text(numbers, R.id.t_number));
		numbers.findViewById(R.id.i_delete).performClick();
		// With the 7 deleted, OK ends the keypad with RESULT_OK and 1234.5 carried as the result
		// intent's action, not as an extra.
		numbers.findViewById(R.id.i_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(numbers).getResultCode());
		assertEquals("1234.5", shadowOf(numbers).getResultIntent().getAction());

		// A long press on delete clears the whole number back to 0.
		numbers.findViewById(R.id.i_delete).performLongClick();
		assertEquals("0", text(numbers, R.id.t_number));
	}
}
