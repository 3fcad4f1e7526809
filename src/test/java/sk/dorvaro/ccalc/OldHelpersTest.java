/*
 * Tests EditTextWatcher, ListCurrenciesAdapter and Utils.showConfirmDialog on a bare Activity,
 * without the app's screens. Each test builds its views in code, and the watcher finds its partner
 * field by id under the root it is given. The adapter test sets a display precision first, then
 * checks both the formatted rates and the asynchronous filter.
 */
package sk.dorvaro.ccalc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;

import sk.dorvaro.ccalc.adpters.ListCurrenciesAdapter;
import sk.dorvaro.ccalc.db.DB;
import sk.dorvaro.ccalc.helper.Utils;
import sk.dorvaro.ccalc.listeners.EditTextWatcher;
import sk.dorvaro.ccalc.objects.Currency;

/** EditTextWatcher, the currency list adapter and Utils' upgrade dialog. */
@RunWith(RobolectricTestRunner.class)
public class OldHelpersTest {

    /**
     * JUnit makes a new test-class instance for each test method, so every test gets a fresh
     * activity to use as context, view host and target for started intents.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Creates an EditText with the given id and attaches it to root, so a lookup by id under root
     * finds it.
     */
    private EditText field(LinearLayout root, int id) {
        EditText text = new EditText(activity);
        text.setId(id);
        root.addView(text);
        return text;
    }

    @Test
    public void typingARateWritesItsReciprocalInThePartnerField() {
        LinearLayout root = new LinearLayout(activity);
        EditText rate = field(root, R.id.rateEt);
        EditText inverse = field(root, R.id.inverseEt);
        // Only the rate field gets a watcher, and it is created with the rate id, so text typed
        // there is mirrored into the inverse field.
        rate.addTextChangedListener(new EditTextWatcher(activity, root, R.id.rateEt));

        rate.setText("4");

        // 1 / 4 = 0.25, written with nine decimals.
        assertEquals("0.250000000", inverse.getText().toString());
    }

    @Test
    public void adapterShowsRatesAgainstTheBaseAndFiltersByNameOrCode() throws Exception {
        // Two decimals is committed before the adapter is created, so 1.5 is shown as 1.50 and
        // 0.666666667 as 0.67.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("edittext_decimal", "2").commit();
        Currency eur = new Currency("EUR", "Euro", BigDecimal.ONE, BigDecimal.ONE, false, true, 1L);
        Currency usd = new Currency("USD", "US Dollar", new BigDecimal("1.5"), new BigDecimal("0.666666667"), false, true, 1L);
        DB.saveCurrency(activity, eur);
        DB.saveCurrency(activity, usd);
        ArrayList<Currency> list = new ArrayList<Currency>();
        list.add(eur);
        list.add(usd);
        ListCurrenciesAdapter adapter = new ListCurrenciesAdapter(activity, R.layout.currency_list_row, list, 0);

        View row = adapter.getView(1, null, null);
        assertEquals("1.50", ((TextView) row.findViewById(R.id.value)).getText().toString());
        assertEquals("0.67", ((TextView) row.findViewById(R.id.inverseValue)).getText().toString());

        // Filtering runs in the background and posts its results, so the loop waits up to 100 × 20
        // ms, idling the main looper each time, until one row remains: "ur" appears in "Euro" but
        // in neither "USD" nor "US Dollar".
        adapter.getFilter().filter("ur");
        for (int i = 0; i < 100 && adapter.getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("EUR", adapter.getCurrency(0).getCode());
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void upgradeDialogOpensTheUpgradePage() {
        // The positive button must be labelled with the upgrade string, and clicking it must start
        // an intent whose data is the upgrade URL.
        Utils.showConfirmDialog(activity, R.string.report, R.string.db_updated);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        assertEquals(activity.getString(R.string.upgrade), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.url_upgrade_google_play), opened.getDataString());
    }
}
