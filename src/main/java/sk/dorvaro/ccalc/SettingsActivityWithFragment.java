/*
 * Shows the same preference XML as the older settings screen, here hosted in a PreferenceFragment
 * inside an AppCompatActivity. The activity resolves the Theme in onCreate into a static field.
 * The nested fragment reads that field in its onStart to color the list background, so the
 * activity's onCreate must have run before the fragment starts. The fragment fills the summaries
 * from Prefs and attaches a listener that reformats a summary on every change.
 */
package sk.dorvaro.ccalc;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;

import sk.dorvaro.ccalc.helper.Analytics;
import sk.dorvaro.ccalc.helper.Prefs;
import sk.dorvaro.ccalc.helper.Theme;

public class SettingsActivityWithFragment extends AppCompatActivity {
    /**
     * It is static so the static nested fragment class can reach it, and it holds the Theme loaded
     * by the most recently created instance.
     */
    static Theme theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the window and the fragment's views are
        // created with it.
        theme = Theme.fromPrefs(this);
        setTheme(theme.layoutId);

        super.onCreate(savedInstanceState);
        // replace swaps out any fragment already in the content container. The commit is
        // asynchronous, so the fragment's views are only guaranteed to exist by its own onStart.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        setupActionBar();
    }

    /**
     * Nothing to set up: the theme's action bar carries the title.
     */
    private void setupActionBar() {
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    public static class SettingsFragment extends PreferenceFragment {

        /**
         * It picks the summary format by preference key, and returning true lets the new value be
         * saved.
         */
        private Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ("keyboard_weight".equals(preference.getKey())) {
                    preference.setSummary(newValue.toString() + getString(R.string.percent));
                } else if ("design".equals(preference.getKey())) {
                    preference.setSummary(newValue + " (" + getString(R.string.restart_required) + ")");
                } else {
                    preference.setSummary(newValue + "");
                }

                return true;
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences_gingerbread);
        }

        @Override
        public void onStart() {
            super.onStart();
            Analytics.startSessionAndLogEvent(getActivity(), "preferences");

            findPreference("currencies_on_screen").setSummary(Prefs.getCurrenciesOnScreen(getActivity()) + "");
            findPreference("currencies_on_screen").setOnPreferenceChangeListener(preferenceChangeListener);

            findPreference("design").setSummary(Prefs.getDesign(getActivity()));
            findPreference("design").setOnPreferenceChangeListener(preferenceChangeListener);

            int keyboardWeight = Prefs.getKeyboardWeight(getActivity());
            // As in the older screen, a stored weight of 0 is shown as 30 percent.
            if (keyboardWeight == 0) {
                findPreference("keyboard_weight").setSummary("30" + getString(R.string.percent));
            } else {
                findPreference("keyboard_weight").setSummary(keyboardWeight + getString(R.string.percent));
            }

            findPreference("keyboard_weight").setOnPreferenceChangeListener(preferenceChangeListener);

            // getView() is usable here because onStart follows onCreateView. The transparent cache
            // hint keeps the themed background visible while the list scrolls.
            getView().findViewById(android.R.id.list).setBackgroundResource(theme.backgroundId);
            ((ListView) getView().findViewById(android.R.id.list)).setCacheColorHint(Color.TRANSPARENT);
        }
    }
}
