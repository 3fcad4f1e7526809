/*
 * Hosts the preferences screen, records which kinds of setting the user changed and hands those
 * flags back to the caller. Preference changes reach changeListener, which updates summaries, sets
 * a flag per kind of change and forwards most values to PreferenceStore. The back button, the
 * system back and the home item all go through onBackPressed, which either restarts
 * ConvertActivity after a theme change or returns the flags as result extras. The listener is
 * attached in the activity's onStart, once the fragment added in onCreate exists, and the fragment
 * fills its summaries from stored values in its own onStart.
 */
package sk.dorvaro.ccalc;

import currency.AccuRateProvider;
import currency.ChildWebupEcbProvider;
import core.CurrencyPrefs;
import currency.RussianCentralBankProvider;

import preferences.PreferenceStore;

import theming.ThemingKt;
import transitions.ActivityTransitions;
import utils.ThemeProvider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrolio.foundation.android.AppLifecycle;

public class SettingsActivity extends BaseActivity {

    private boolean currenciesCountChanged;
    private boolean keyboardHeightChanged;
    private boolean hideRateTickerChanged;
    private boolean decimalPortionChanged;
    private boolean rateProviderChanged;
    private boolean showGraphsChanged;
    private boolean themeChanged;

    /**
     * Returning true accepts each change so the Preference persists it; the flags set here are
     * read only in onBackPressed.
     */
    private Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String key = preference.getKey();
            if ("keyboard_weight".equals(key)) {
                // A weight of 60 shows as 60 followed by the summary_percent text.
                preference.setSummary(newValue.toString() + getString(R.string.summary_percent));
                keyboardHeightChanged = true;
            } else if ("design".equals(key)) {
                // A theme change opens a fresh SettingsActivity carrying KEY_THEME_CHANGED; that
                // instance applies the current theme in onCreate and restarts ConvertActivity on
                // back.
                Intent intent = new Intent(SettingsActivity.this, SettingsActivity.class);
                intent.putExtra("KEY_THEME_CHANGED", true);
                ActivityTransitions.startWithTransition(SettingsActivity.this, intent, ActivityTransitions.Transition.FADE);
            } else if ("currencies_on_screen".equals(key)) {
                preference.setSummary("" + newValue);
                currenciesCountChanged = true;
            } else if ("edittext_decimal".equals(key)) {
                decimalPortionChanged = true;
                SettingsFragment.setDecimalSummary(SettingsActivity.this, preference, newValue.toString());
            }

            if ("hide_rates".equals(key)) {
                hideRateTickerChanged = true;
            }

            // Rate provider changes are not passed on to the preference store.
            if ("accu_rate".equals(key) || "russian_central_bank".equals(key) || "child_webup_ecb".equals(key)) {
                rateProviderChanged = true;
                return true;
            }

            if ("show_graphs".equals(key)) {
                showGraphsChanged = true;
            }

            // Every other key, design and hide_rates included, is passed on after its flag is set.
            PreferenceStore.onPreferenceChanged(key, newValue);

            return true;
        }
    };

    private void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // After a theme change the converter is restarted instead of returning a result, and
        // AppLifecycle is told of the restart before the start.
        if (themeChanged) {
            Intent i = new Intent(this, ConvertActivity.class);
            i.putExtra("EXTRA_CHANGE_THEME", themeChanged);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AppLifecycle.getInstance().notifyRestart();
            startActivity(i);
        } else {
            Intent i = new Intent();
            i.putExtra("EXTRA_CHANGE_KEYBOARD_HEIGHT", keyboardHeightChanged);
            i.putExtra("EXTRA_CHANGE_CURRENCIES_COUNT_ON_SCREEN", currenciesCountChanged);
            i.putExtra("EXTRA_CHANGE_HIDE_RATE_TICKER", hideRateTickerChanged);
            i.putExtra("EXTRA_CHANGE_DECIMAL_PORTION", decimalPortionChanged);
            i.putExtra("EXTRA_CHANGE_RATE_PROVIDER", rateProviderChanged);
            i.putExtra("EXTRA_CHANGE_SHOW_GRAPHS", showGraphsChanged);
            // Each flag reaches the caller as a boolean extra; false means that kind of setting
            // was not touched.
            setResult(Activity.RESULT_OK, i);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so inflated views use it.
        setTheme(ThemeProvider.getCurrentTheme().themeResId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.button_back).setOnClickListener(this::onBackClick);
        TextView title = findViewById(R.id.title_text);
        title.setText(R.string.label_settings);

        // The transaction is committed here and looked up in onStart, by which time it has run.
        getFragmentManager().beginTransaction().replace(R.id.content, new SettingsFragment()).commit();

        // True only in an instance opened by the design change above.
        themeChanged = getIntent().getBooleanExtra("KEY_THEME_CHANGED", false);

        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported as handled; only home triggers back.
        return true;
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View v = super.onCreateView(inflater, container, savedInstanceState);
            if (v != null) {
                View list = v.findViewById(android.R.id.list);
                if (list != null) {
                    // Removes the default list padding.
                    list.setPadding(0, 0, 0, 0);
                }
            }
            return v;
        }

        private void setCountSummary(String key, int count) {
            findPreference(key).setSummary(getResources().getString(R.string.summary_selected_currencies, count));
        }

        @Override
        public void onStart() {
            super.onStart();

            Preference currenciesOnScreenPreference = findPreference("currencies_on_screen");
            // Summaries are rebuilt on each start from stored values rather than from the
            // preference widgets.
            currenciesOnScreenPreference.setSummary(String.valueOf(CurrencyPrefs.getCurrenciesOnScreen(getString(R.string.pref_def_currencies_on_screen))));

            Preference decimalPreference = findPreference("edittext_decimal");
            String used = String.valueOf(CurrencyPrefs.getDecimalPlaces().getValue());
            setDecimalSummary(getActivity(), decimalPreference, used);

            Preference designPreference = findPreference("design");
            Preference keyboardPreference = findPreference("keyboard_weight");

            designPreference.setSummary(getString(ThemeProvider.getThemeNameRes()));
            keyboardPreference.setSummary(CurrencyPrefs.getKeyboardWeight() + getString(R.string.summary_percent));

            // Each provider row shows how many currencies that provider lists.
            setCountSummary("accu_rate", AccuRateProvider.currencies.size());
            setCountSummary("child_webup_ecb", ChildWebupEcbProvider.currencies.size());
            setCountSummary("russian_central_bank", RussianCentralBankProvider.currencies.size());

            // getView is null before the view exists; the divider takes the theme's dividerColor
            // at 1 px.
            if (getView() != null) {
                ListView list = getView().findViewById(android.R.id.list);
                list.setCacheColorHint(Color.TRANSPARENT);
                list.setDivider(new ColorDrawable(ThemingKt.resolveColor(getActivity(), R.attr.dividerColor)));
                list.setDividerHeight(1);
            }
        }

        /**
         * Maps a stored value to its label by position, so decimal_places and decimal_places_hr
         * must be parallel arrays: with values 0, 2, 4 and used 2 the search stops at index 1 and
         * shows the second label, while a value not in the list leaves an empty summary.
         */
        public static void setDecimalSummary(Context context, Preference p, String used) {
            String[] allDecimals = context.getResources().getStringArray(R.array.decimal_places);
            int index = 0;
            while (index < allDecimals.length && !allDecimals[index].equals(used))
                index++;
            String usedSummary = (index < allDecimals.length) ? context.getResources().getStringArray(R.array.decimal_places_hr)[index] : "";
            p.setSummary(usedSummary);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after super.onStart, when the fragment committed in onCreate is attached and can be
        // found.
        SettingsFragment settingsFragment = (SettingsFragment) getFragmentManager().findFragmentById(R.id.content);
        // Only keys in PreferenceStore.KEYS that the XML defines get the listener; any other
        // preference changes without setting a flag.
        for (String key : PreferenceStore.KEYS) {
            Preference p = settingsFragment.findPreference(key);
            if (p != null) {
                p.setOnPreferenceChangeListener(changeListener);
            }
        }
    }
}
