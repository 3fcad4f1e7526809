/*
 * Tests the two settings screens: each opens, and picking an entry stores it under the key that
 * Theme or Prefs reads back. choose finds the preference row by key in the screen's ListView,
 * clicks it to open its list dialog, then picks an entry. After each click it idles the looper so
 * the dialog appears and the change is saved before the caller asserts.
 */
package sk.dorvaro.ccalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import sk.dorvaro.ccalc.helper.Prefs;
import sk.dorvaro.ccalc.helper.Theme;

/** The two old settings screens: they open, and a choice is stored under the key its readers use. */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Clicks the preference row with the key and picks the entry at index in its list dialog. */
    private static Preference choose(ListView list, String key, int index) {
        // Every adapter position is tried; items that are not a Preference, or whose key differs,
        // are skipped.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Object item = list.getAdapter().getItem(position);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // The item view is null, and the row position is also passed as its id.
                list.performItemClick(null, position, position);
                shadowOf(Looper.getMainLooper()).idle();
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
                dialog.getListView().performItemClick(null, index, index);
                shadowOf(Looper.getMainLooper()).idle();
                return (Preference) item;
            }
        }
        // Reached only when no row has the key, and it fails the test with that key in the
        // message.
        throw new AssertionError("no preference " + key);
    }

    @Test
    public void gingerbreadScreenStoresTheDesignThatThemeReads() {
        GingerbreadSettingsActivity activity = Robolectric.buildActivity(GingerbreadSettingsActivity.class).setup().get();
        // Before any change, the keyboard weight summary reads 30%.
        assertEquals("30%", activity.findPreference("keyboard_weight").getSummary());

        // entry 8 of gb_designs
        Preference design = choose(activity.getListView(), "design", 8);

        assertEquals("Dark Blue", PreferenceManager.getDefaultSharedPreferences(ctx).getString("design", null));
        // The stored design name is what Theme.fromPrefs maps to this layout style.
        assertEquals(R.style.fragment_simple_vertical, Theme.fromPrefs(ctx).layoutId);
        assertEquals("Dark Blue (" + ctx.getString(R.string.restart_required) + ")", design.getSummary());

        Toolbar bar = activity.findViewById(R.id.main_toolbar);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentScreenStoresTheKeyboardWeight() {
        // A design is committed before the activity is built, so the screen is created with one
        // already set.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("design", "Dark Mono").commit();
        SettingsActivityWithFragment activity = Robolectric.buildActivity(SettingsActivityWithFragment.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);

        // entry 2 of gb_keyboard_weights
        Preference weight = choose(list, "keyboard_weight", 2);

        // Entry 2 is read back by Prefs.getKeyboardWeight as 40 and shown in the summary as 40%.
        assertEquals(40, Prefs.getKeyboardWeight(ctx));
        assertEquals("40%", weight.getSummary());
    }
}
