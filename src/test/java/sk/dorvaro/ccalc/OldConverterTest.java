/*
 * Robolectric tests that drive the converter (MainActivity), its calculator, the about screen and
 * the settings screen through real clicks, then read back view text, started intents and stored
 * preferences. The static helpers row and text are shared with OldListTest. row puts currency rows
 * into the content provider, so converter() has to seed the rows before setup() for the activity
 * to find them on creation. clickDialog presses a button on the dialog shown last, then drains the
 * main looper so work posted by the click has run before anything is asserted.
 */
package sk.dorvaro.ccalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sk.dorvaro.ccalc.helper.Prefs;
import sk.dorvaro.ccalc.provider.ProviderMetaData;

/** The old converter screen (MainActivity), the calculator it opens, the about and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class OldConverterTest {

    /**
     * Inserts one active, non-custom currency through the content resolver and returns the new
     * row's Uri, which OldListTest uses to open the edit form for that row.
     */
    static android.net.Uri row(String code, double value) {
        ContentValues v = new ContentValues();
        v.put("curr", code);
        v.put("name", code);
        v.put("value", value);
        // value is a double, so this is floating-point division: 1.1 gives about 0.909, and 0
        // gives Infinity rather than throwing.
        v.put("ivalue", 1 / value);
        v.put("custom", false);
        v.put("active", true);
        v.put("modified", System.currentTimeMillis());
        return RuntimeEnvironment.getApplication().getContentResolver().insert(ProviderMetaData.CONTENT_URI, v);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the id is not in the activity's layout.
     */
    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * which is one of the DialogInterface.BUTTON_* constants; the latest dialog is the last one
     * shown, so call this right after the click that opens it.
     */
    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Runs anything the button handler posted, such as starting an activity, before the test
        // checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * EUR at 1.0 and USD at 1.1 make results predictable: 10 EUR becomes 10 × 1.1 = 11 USD.
     */
    private static MainActivity converter() {
        row("EUR", 1.0);
        row("USD", 1.1);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void keypadConvertsTenEuroToDollars() {
        // with the calculator on, the (empty) banner leaves the keys their space
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFS_NAME, 0).edit().putBoolean("calc.on", true).commit();
        // The calc.on flag was committed before the activity is built, so it is already set when
        // the activity is created.
        MainActivity a = converter();
        // A height above zero shows the keypad really got laid out and was not squeezed out.
        assertTrue(a.findViewById(R.id.b_1).getHeight() > 0);
        a.findViewById(R.id.b_1).performClick();
        a.findViewById(R.id.b_0).performClick();
        assertEquals("10", text(a, R.id.t_value1));
        // 10 × 1.1 = 11, shown by the second field with six decimals.
        assertEquals("11.000000", text(a, R.id.t_value2));
        // the third spinner shows the same currency as the first: the amount is copied
        assertEquals("10.0", text(a, R.id.t_value3));
    }

    /**
     * The calc button opens a dialog, and its positive button turns calc.on on and starts
     * CalculatorActivity with the current amount as the "value" extra.
     */
    @Test
    public void calculatorResultIsConverted() {
        MainActivity a = converter();
        a.findViewById(R.id.b_1).performClick();
        a.findViewById(R.id.b_calc).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.getSharedPreferences(MainActivity.PREFS_NAME, 0).getBoolean("calc.on", false));
        Intent calc = shadowOf(a).getNextStartedActivity();
        assertEquals("1", calc.getStringExtra("value"));
        // The calculator returns its number in the result intent's action rather than in an extra,
        // so "20" converts to 20 × 1.1 = 22.000000.
        shadowOf(a).receiveResult(calc, Activity.RESULT_OK, new Intent().setAction("20"));
        assertEquals("22.000000", text(a, R.id.t_value2));
    }

    @Test
    public void menuOpensListAndBuyDialog() {
        MainActivity a = converter();
        // Menu item id 1 must start the list action; item id 9 opens a dialog whose positive
        // button starts a market search for the package.
        shadowOf(a).clickMenuItem(1);
        assertEquals("sk.dorvaro.ccalc.intent.action.LIST", shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a).clickMenuItem(9);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://search?q=pname:sk.dorvaro.ccalcpluss",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void largeResultsKeepTheirExponent() {
        // 1000 EUR in rupiah is 1.402141E7 as a double
        assertEquals("1.402141E7", MainActivity.userFormatting(RuntimeEnvironment.getApplication(), "1.4021410000000002E7"));
        // The expected output keeps the exponent in both cases, while the mantissa is shortened in
        // the first and padded in the second.
        assertEquals("1.7000E7", MainActivity.userFormatting(RuntimeEnvironment.getApplication(), "1.7E7"));
    }

    @Test
    public void calculatorAddsAndReturnsTheSum() {
        // The calculator starts from the "value" extra, here 12.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class).putExtra("value", "12");
        CalculatorActivity a = Robolectric.buildActivity(CalculatorActivity.class, i).setup().get();
        for (int id : new int[] {R.id.b_plus, R.id.b_3, R.id.b_equals}) {
            a.findViewById(id).performClick();
        }
        // 12 + 3 = 15, shown with a trailing decimal point; OK hands back that same display text
        // as the result action.
        assertEquals("15.", text(a, R.id.e_value));
        a.findViewById(R.id.b_ok).performClick();
        assertEquals("15.", shadowOf(a).getResultIntent().getAction());
    }

    /**
     * Clicks the views with the given ids one after another, in order.
     */
    private static void press(Activity a, int... ids) {
        for (int id : ids) {
            a.findViewById(id).performClick();
        }
    }

    @Test
    public void calculatorSurvivesClearsRepeatedOperatorsAndZeroDivisors() {
        org.robolectric.android.controller.ActivityController<CalculatorActivity> c = Robolectric.buildActivity(CalculatorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CalculatorActivity.class).putExtra("value", "12")).setup();
        CalculatorActivity a = c.get();
        // a second operator press only replaces the first
        press(a, R.id.b_plus, R.id.b_plus, R.id.b_3, R.id.b_equals);
        assertEquals("15.", text(a, R.id.e_value));
        // a long press on Del drops the pending operator with the operand
        press(a, R.id.b_2, R.id.b_plus);
        // The long press comes after "2 +", so 3 = is evaluated with nothing pending, and % then
        // leaves the display at 3.
        a.findViewById(R.id.b_backspace).performLongClick();
        press(a, R.id.b_3, R.id.b_equals, R.id.b_percent);
        assertEquals("3", text(a, R.id.e_value));
        // so does C pressed twice
        press(a, R.id.b_2, R.id.b_plus, R.id.b_3, R.id.b_c, R.id.b_c, R.id.b_4, R.id.b_percent);
        assertEquals("4", text(a, R.id.e_value));
        // dividing by zero gives no result
        press(a, R.id.b_c, R.id.b_5, R.id.b_divide, R.id.b_0, R.id.b_equals);
        // 5 ÷ 0 leaves the info line empty instead of showing a result.
        assertEquals("", text(a, R.id.t_info));
        // leaving and returning keeps the entry
        press(a, R.id.b_7);
        // Drives the same activity instance through a stop and restart, so a keeps pointing at the
        // resumed screen.
        c.pause().stop().restart().resume();
        assertEquals("7", text(a, R.id.e_value));
    }

    @Test
    public void aboutShowsNameAndChangeLog() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class,
                new Intent("sk.dorvaro.ccalc.intent.action.ABOUT")).setup().get();
        // The title is the app name followed by the version string.
        assertEquals(a.getString(R.string.app_name) + " 3.3.3", text(a, R.id.t_app_name));
        // The change log text must end with a blank line.
        assertTrue(text(a, R.id.t_change_log_data).endsWith("\n\n"));
        a.findViewById(R.id.b_tutorial).performClick();
        assertEquals("sk.dorvaro.ccalc.intent.action.TUTORIAL", shadowOf(a).getNextStartedActivity().getAction());
    }

    /**
     * The thousands-separator listener returns false for "." and true for ","; only the accepted
     * value becomes the summary.
     */
    @Test
    public void preferencesRejectEqualSeparators() {
        Prefs p = Robolectric.buildActivity(Prefs.class).setup().get();
        Preference thousands = p.findPreference("edittext_thousands_sep");
        assertFalse(thousands.getOnPreferenceChangeListener().onPreferenceChange(thousands, "."));
        assertTrue(thousands.getOnPreferenceChangeListener().onPreferenceChange(thousands, ","));
        assertEquals(",", thousands.getSummary());
    }
}
