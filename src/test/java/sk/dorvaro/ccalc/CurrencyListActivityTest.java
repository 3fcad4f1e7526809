/*
 * Tests the currency list in its browse and pick modes. Before each test, RatesController restores
 * the main screen's rates on a bare activity so the list has data, and the list fragment's
 * ListView is polled with waitFor until its adapter fills. The static helpers waitFor, list and
 * tap are shared with CurrencyDetailActivityTest. Browsing filters by typed text and opens
 * CurrencyDetailActivity with "item_id"; pick mode returns the code and the caller's button id,
 * then finishes.
 */
package sk.dorvaro.ccalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import model.Currency;

/** The currency list over the rates the main screen restores and hands on through the bus. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyListActivityTest {

    @Before
    public void restoreMainScreenRates() {
        new RatesController(Robolectric.buildActivity(Activity.class).setup().get(), null).restore();
    }

    /** The list's filter runs on its own thread: idle the main looper until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of a 10 ms sleep followed by a looper idle, about 2 s; the final
        // assert fails if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static ListView list(CurrencyListActivity activity) {
        // The list lives in the fragment with id currency_list, not directly in the activity's
        // layout.
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.currency_list)).getListView();
    }

    /** Taps the row of the code (the header takes position 0). */
    static void tap(ListView list, String code) {
        // Position 0 is skipped; performItemClick gets a row view built from the adapter, and its
        // position is also used as the id.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            if (((Currency) list.getAdapter().getItem(i)).getCode().equals(code)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(code + " not listed");
    }

    @Test
    public void searchFiltersTheListAndATapOpensTheDetail() throws Exception {
        CurrencyListActivity activity = Robolectric.buildActivity(CurrencyListActivity.class).setup().get();
        ListView list = list(activity);
        // More than 20 rows means the full list has loaded, so the later drop below 20 can only
        // come from the filter.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 20);

        activity.findViewById(R.id.button_open_search).performClick();
        ((EditText) activity.findViewById(R.id.edit_search)).setText("us");
        waitFor(() -> list.getAdapter().getCount() < 20);
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Currency currency = (Currency) list.getAdapter().getItem(i);
            // Each row left must hold "us" in its code or name, case ignored.
            assertTrue(currency.getCode(), (currency.getCode() + currency.getName()).toLowerCase().contains("us"));
        }

        tap(list, "USD");
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CurrencyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("USD", detail.getStringExtra("item_id"));
        // the rates reach the detail, with all their digits
        Activity shown = Robolectric.buildActivity(CurrencyDetailActivity.class, detail).setup().get();
        assertEquals("USD", ((EditText) shown.findViewById(R.id.codeEt)).getText().toString());
        assertEquals("0.920725532", ((EditText) shown.findViewById(R.id.inverseEt)).getText().toString());
    }

    @Test
    public void pickerReturnsTheCodeAndTheButtonId() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW).setClassName("sk.dorvaro.ccalc", CurrencyListActivity.class.getName())
                .putExtra("EXTRA_ONLY_SELECT", true).putExtra("EXTRA_CURRENCY_BUTTON_ID", 2);
        CurrencyListActivity activity = Robolectric.buildActivity(CurrencyListActivity.class, intent).setup().get();
        // In pick mode the search button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.button_search).getVisibility());
        ListView list = list(activity);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 20);

        tap(list, "USD");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("USD", shadowOf(activity).getResultIntent().getStringExtra("EXTRA_CURRENCY_SELECTED"));
        // The button id comes back unchanged, so the caller can tell which slot the pick fills; -1
        // here would mean it was lost.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("EXTRA_CURRENCY_BUTTON_ID", -1));
        assertTrue(activity.isFinishing());
    }
}
