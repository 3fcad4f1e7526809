/*
 * Tests for the currency edit screen and the calculator screen. The edit tests seed rows with
 * ListCurrenciesActivityTest.save and ListCurrenciesActivity.setBaseCurrency, type into the fields
 * and press insert or delete. They then read the outcome back through DB and the latest toast. The
 * calculator tests click key buttons through press and compare e_value with
 * MainActivity.userFormatting, so the results follow the user's number format.
 */
package sk.dorvaro.ccalcpluss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sk.dorvaro.ccalc.R;
import sk.dorvaro.ccalcpluss.db.DB;
import sk.dorvaro.ccalcpluss.ojects.Currency;

@RunWith(RobolectricTestRunner.class)
public class EditAndCalculatorTest {
    /**
     * The application context is used both for DB access and for string resources.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * The field gets focus before its text changes, because the edit screen attaches and detaches
     * its watchers on focus.
     */
    private static void type(Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    @Test
    public void newCurrencyIsInsertedWithItsReciprocal() {
        EditActivity a = Robolectric.buildActivity(EditActivity.class).setup().get();
        type(a, R.id.t_currency, "abc");
        // three taps on the value, then one on the inverse: touch-ups and focus changes attach and detach the watchers
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.t_value).dispatchTouchEvent(up);
        }
        type(a, R.id.t_value, "4");
        // The inverse of 4 is 1/4 = 0.25. A comma is replaced first because the decimal separator
        // may be a comma.
        assertEquals(0.25, Double.parseDouble(((EditText) a.findViewById(R.id.t_ivalue)).getText().toString().replace(',', '.')), 1e-9);
        a.findViewById(R.id.t_ivalue).dispatchTouchEvent(up);
        type(a, R.id.t_ivalue, "0.5");
        // 1/0.5 = 2. The regex strips a trailing separator and its zeros, so "2.0" and "2,00" both
        // compare as "2".
        assertEquals("2", ((EditText) a.findViewById(R.id.t_value)).getText().toString().replaceAll("[.,]0*$", ""));
        a.findViewById(R.id.b_insert).performClick();
        // The typed "abc" is stored under "ABC" with value 2 and marked active.
        assertEquals(new BigDecimal("2"), DB.getCurrency(ctx, "ABC").getValue().stripTrailingZeros());
        assertTrue(DB.getCurrency(ctx, "ABC").isActive());
        assertEquals(ctx.getString(R.string.curr_insert), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void zeroValueIsSavedAsOneAndEditedWithoutAnInverse() {
        ListCurrenciesActivityTest.save(ctx, "EUR", "1", false);
        ListCurrenciesActivityTest.save(ctx, "USD", "1.25", false);
        // USD, saved at 1.25, becomes the base. With value 0.0 and an empty inverse, the inserted
        // row is stored at 1.25, the saved USD value.
        ListCurrenciesActivity.setBaseCurrency(ctx, "USD", "0.8");
        EditActivity a = Robolectric.buildActivity(EditActivity.class).setup().get();
        type(a, R.id.t_currency, "abc");
        type(a, R.id.t_value, "0.0");
        type(a, R.id.t_ivalue, "");
        a.findViewById(R.id.b_insert).performClick();
        assertEquals(new BigDecimal("1.25"), DB.getCurrency(ctx, "ABC").getValue().stripTrailingZeros());

        // XYZ has a zero value and a zero inverse. Opening it for editing leaves the inverse field
        // empty.
        DB.saveCurrency(ctx, new Currency("XYZ", "XYZ name", BigDecimal.ZERO, BigDecimal.ZERO, true, true, 1L));
        EditActivity edit = Robolectric.buildActivity(EditActivity.class,
                new Intent(ctx, EditActivity.class).putExtra("CURR", "XYZ")).setup().get();
        assertEquals("", ((EditText) edit.findViewById(R.id.t_ivalue)).getText().toString());
    }

    @Test
    public void editedCurrencyIsDeletedAfterConfirming() {
        ListCurrenciesActivityTest.save(ctx, "EUR", "1", false);
        ListCurrenciesActivityTest.save(ctx, "USD", "1.25", true);
        EditActivity a = Robolectric.buildActivity(EditActivity.class,
                new Intent(ctx, EditActivity.class).putExtra("CURR", "USD")).setup().get();
        // An existing currency opens with its code filled in and the code field disabled.
        assertEquals("USD", ((EditText) a.findViewById(R.id.t_currency)).getText().toString());
        assertFalse(a.findViewById(R.id.t_currency).isEnabled());
        a.findViewById(R.id.b_delete).performClick();
        // The positive button confirms. Idling then runs the deletion's posted work before the
        // checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DB.getCurrency(ctx, "USD"));
        assertEquals(ctx.getString(R.string.curr_deleted), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Clicks the keys in order and returns the display text.
     */
    private static String press(CalculatorActivity c, int... keys) {
        for (int k : keys) {
            c.findViewById(k).performClick();
        }
        return ((EditText) c.findViewById(R.id.e_value)).getText().toString();
    }

    @Test
    public void calculatorAddsLeftToRightAndReturnsTheResult() {
        CalculatorActivity c = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        String five = press(c, R.id.b_2, R.id.b_plus, R.id.b_3, R.id.b_equals);
        // 2 + 3 = gives 5 in the user's format, and the info line shows "=".
        assertEquals(sk.dorvaro.ccalc.MainActivity.userFormatting(ctx, "5"), five);
        assertEquals("=", ((TextView) c.findViewById(R.id.t_info)).getText().toString());
        c.findViewById(R.id.b_ok).performClick();
        // The result travels back as the intent's action string, not as an extra.
        assertEquals(five, shadowOf(c).getResultIntent().getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
    }

    @Test
    public void percentIsTakenOfTheFirstOperand() {
        CalculatorActivity c = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        // The percent is taken of the first operand: 10% of 20 is 2, and 20 + 2 = 22.
        String result = press(c, R.id.b_2, R.id.b_0, R.id.b_plus, R.id.b_1, R.id.b_0, R.id.b_percent, R.id.b_equals);
        assertEquals(sk.dorvaro.ccalc.MainActivity.userFormatting(ctx, "22"), result);
    }

    @Test
    public void repeatedOperatorKeepsTheStoredOperand() {
        CalculatorActivity c = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        // The second plus keeps the stored 2, so 2 + 3 still gives 5.
        assertEquals(sk.dorvaro.ccalc.MainActivity.userFormatting(ctx, "5"), press(c, R.id.b_2, R.id.b_plus, R.id.b_plus, R.id.b_3, R.id.b_equals));
    }

    @Test
    public void clearedCalculationAndZeroDivisorLeaveNoResult() {
        CalculatorActivity c = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        press(c, R.id.b_2, R.id.b_plus);
        // A long click on backspace clears the pending "2 +", so "3 =" shows a plain "3".
        c.findViewById(R.id.b_backspace).performLongClick();
        assertEquals("3", press(c, R.id.b_3, R.id.b_equals));

        c = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        // C twice clears the 5. A percent with no stored operand then leaves the new 5 unchanged.
        assertEquals("5", press(c, R.id.b_5, R.id.b_c, R.id.b_c, R.id.b_5, R.id.b_percent));

        c = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        // Dividing by zero leaves an empty display.
        assertEquals("", press(c, R.id.b_5, R.id.b_divide, R.id.b_0, R.id.b_equals));
    }

    @Test
    public void loneCommaSeparatorReadsAsZeroAndIsNotStored() {
        // commit() writes synchronously, so the activity built next reads the comma separator.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("edittext_decimal_sep", ",").commit();
        CalculatorActivity c = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        // A lone comma as the second operand counts as zero: 2 + , = gives 2.
        assertEquals(sk.dorvaro.ccalc.MainActivity.userFormatting(ctx, "2"), press(c, R.id.b_2, R.id.b_plus, R.id.b_dot, R.id.b_equals));
        c = Robolectric.buildActivity(CalculatorActivity.class).setup().get();
        // A lone comma followed by plus stays on the display, and the info line stays empty, so no
        // operand was stored.
        assertEquals(",", press(c, R.id.b_dot, R.id.b_plus));
        assertEquals("", ((TextView) c.findViewById(R.id.t_info)).getText().toString());
    }
}
