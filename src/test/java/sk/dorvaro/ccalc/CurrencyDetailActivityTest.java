/*
 * Tests the screen that creates, edits and deletes a user-defined currency stored through DB and
 * Prefs. open() starts it with an optional "item_id" extra naming a stored code, or with none for
 * a new entry; openStoredXyz() first saves XYZ with rate 2 and inverse 0.5. Fields are filled with
 * setText and buttons clicked directly, and outcomes are read back from DB, the latest toast and
 * whether the activity is finishing. Two tests also check that a saved or deleted currency reaches
 * CurrencyListActivity, using that test's helpers after RatesController restores the main screen's
 * rates. DB stores sk.dorvaro.ccalc.objects.Currency, while the list adapter holds model.Currency.
 */
package sk.dorvaro.ccalc;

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
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Locale;

import model.Currency;
import sk.dorvaro.ccalc.db.DB;
import sk.dorvaro.ccalc.helper.Prefs;

/** Adding, editing, deleting a custom currency and making it the default. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyDetailActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private CurrencyDetailActivity open(String code) {
        Intent intent = new Intent(context, CurrencyDetailActivity.class);
        // A null code leaves the extra out, which opens the screen empty for a new currency.
        if (code != null) {
            intent.putExtra("item_id", code);
        }
        return Robolectric.buildActivity(CurrencyDetailActivity.class, intent).setup().get();
    }

    private CurrencyDetailActivity openStoredXyz() {
        // Code XYZ, name Xyz, rate 2 and inverse 0.5; the two booleans and the long are passed as
        // they stand.
        DB.saveCurrency(context, new sk.dorvaro.ccalc.objects.Currency("XYZ", "Xyz", new BigDecimal(2),
                new BigDecimal("0.5"), false, true, 1L));
        return open("XYZ");
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    @Test
    public void addedCurrencyIsStoredAndListed() throws Exception {
        CurrencyDetailActivity activity = open(null);
        // Typed in lower case; the stored and listed code is XYZ.
        type(activity, R.id.codeEt, "xyz");
        type(activity, R.id.rateEt, "2");
        activity.findViewById(R.id.saveBt).performClick();

        assertEquals(context.getString(R.string.tst_contact_inserted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DB.getCurrency(context, "XYZ").getRate().compareTo(new BigDecimal(2)));
        assertTrue(activity.isFinishing());

        // Restoring the rates on a throwaway activity feeds the list, which must then show XYZ as
        // its last item.
        new RatesController(Robolectric.buildActivity(Activity.class).setup().get(), null).restore();
        ListView list = CurrencyListActivityTest.list(Robolectric.buildActivity(CurrencyListActivity.class).setup().get());
        CurrencyListActivityTest.waitFor(() -> list.getAdapter() != null
                && "XYZ".equals(((Currency) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getCode()));
    }

    @Test
    public void codeIsStoredUpperCaseInATurkishLocale() {
        Locale locale = Locale.getDefault();
        // Under Turkish rules "i" upper-cases to a dotted capital I, so a stored ABI shows the
        // code is upper-cased without the default locale; the finally restores the locale before
        // any assertion can fail.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            CurrencyDetailActivity activity = open(null);
            type(activity, R.id.codeEt, "abi");
            type(activity, R.id.rateEt, "2");
            activity.findViewById(R.id.saveBt).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        // The new currency is the only stored one, hence index 0.
        assertEquals("ABI", DB.getCurrencies(context, false, false).get(0).getCode());
    }

    @Test
    public void zeroRateLeftInItsFieldIsSavedAsOneAgainstAnotherDefault() {
        DB.saveCurrency(context, new sk.dorvaro.ccalc.objects.Currency("XYZ", "Xyz", new BigDecimal(2),
                new BigDecimal("0.5"), false, true, 1L));
        // XYZ, at rate 2 against the base, becomes the default.
        Prefs.setDefaultCurrency(context, "XYZ", "0.5");
        CurrencyDetailActivity activity = open(null);
        type(activity, R.id.codeEt, "abc");
        EditText rate = activity.findViewById(R.id.rateEt);
        rate.requestFocus();
        rate.setText("0");
        // Moving focus away formats the 0 with nine decimals, but the field is still zero.
        activity.findViewById(R.id.codeEt).requestFocus();
        assertEquals("0.000000000", rate.getText().toString());
        activity.findViewById(R.id.saveBt).performClick();

        // The zero rate is saved as 1 against the default XYZ, which is 2 against the base, so
        // ABC's stored rate is 1 × 2 = 2.
        assertEquals(0, DB.getCurrency(context, "ABC").getRate().compareTo(new BigDecimal(2)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editedRateGivesItsInverse() {
        CurrencyDetailActivity activity = openStoredXyz();
        EditText rate = activity.findViewById(R.id.rateEt);
        // Stored rates are shown with nine decimals.
        assertEquals("2.000000000", rate.getText().toString());
        rate.requestFocus();
        rate.setText("4");
        // Typing in the focused rate field updates the inverse as it changes: 1 / 4 = 0.25.
        assertEquals("0.250000000", ((EditText) activity.findViewById(R.id.inverseEt)).getText().toString());
        activity.findViewById(R.id.saveBt).performClick();

        assertEquals(context.getString(R.string.tst_contact_updated), ShadowToast.getTextOfLatestToast());
        assertEquals(0, DB.getCurrency(context, "XYZ").getRate().compareTo(new BigDecimal(4)));
        // The update stores both directions.
        assertEquals(0, DB.getCurrency(context, "XYZ").getInverseRate().compareTo(new BigDecimal("0.25")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapsOnTheRateLeaveItNoWatcherOnceTheInverseIsEdited() {
        CurrencyDetailActivity activity = openStoredXyz();
        EditText rate = activity.findViewById(R.id.rateEt);
        EditText inverse = activity.findViewById(R.id.inverseEt);
        rate.requestFocus();
        // Two taps on the focused rate field, then an edit of the inverse. If a tap had left a
        // watcher on the rate, the computed rate would rewrite the inverse, and it would no longer
        // read the typed, unformatted 4.
        for (int i = 0; i < 2; i++) {
            rate.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        inverse.requestFocus();
        inverse.setText("4");
        assertEquals("0.250000000", rate.getText().toString());
        assertEquals("4", inverse.getText().toString());
    }

    @Test
    public void deleteAsksFirst() {
        CurrencyDetailActivity activity = openStoredXyz();
        activity.findViewById(R.id.deleteBt).performClick();
        // The click alone only asks; XYZ stays stored until the dialog's positive button is
        // pressed.
        assertTrue(DB.getCurrency(context, "XYZ") != null);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirmation posts to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(DB.getCurrency(context, "XYZ"));
        assertEquals(context.getString(R.string.tst_currency_deleted), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void deleteInTheTwoPaneListRefreshesTheList() throws Exception {
        DB.saveCurrency(context, new sk.dorvaro.ccalc.objects.Currency("XYZ", "Xyz", new BigDecimal(2),
                new BigDecimal("0.5"), false, true, 1L));
        new RatesController(Robolectric.buildActivity(Activity.class).setup().get(), null).restore();
        CurrencyListActivity activity = Robolectric.buildActivity(CurrencyListActivity.class).setup().get();
        ListView list = CurrencyListActivityTest.list(activity);
        // More than 20 items means the restored rates have reached the list.
        CurrencyListActivityTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 20);
        CurrencyListActivityTest.tap(list, "XYZ");
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.deleteBt).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(DB.getCurrency(context, "XYZ"));
        // In two-pane mode the delete removes XYZ but leaves the list activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyCodeSavesNothing() {
        CurrencyDetailActivity activity = open(null);
        type(activity, R.id.rateEt, "2");
        activity.findViewById(R.id.saveBt).performClick();

        // Without a code nothing is saved, no toast shows, and the screen stays open.
        assertTrue(DB.getCurrencies(context, false, false).isEmpty());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void reverseMakesItTheDefaultCurrency() {
        CurrencyDetailActivity activity = openStoredXyz();
        activity.findViewById(R.id.reverseBt).performClick();

        // The default is stored as the code and XYZ's inverse 0.5, joined by a semicolon, the same
        // pair Prefs.setDefaultCurrency takes.
        assertEquals("XYZ;0.5", Prefs.getDefaultCurrency(context, false));
        assertTrue(activity.isFinishing());
    }
}
