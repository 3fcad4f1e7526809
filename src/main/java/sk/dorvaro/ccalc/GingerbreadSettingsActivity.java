/*
 * Shows the app's settings as an old-style PreferenceActivity with a themed toolbar taken from its
 * own layout. onCreate applies the stored Theme before inflating the layout and loading the
 * preferences from XML. onStart writes each preference's current value into its summary and
 * attaches one shared listener that rewrites the summary whenever the user changes a value. The
 * analytics call in onStart is matched by FlurryAgent.onEndSession in onStop.
 */
package sk.dorvaro.ccalc;

import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;

import com.flurry.android.FlurryAgent;

import sk.dorvaro.ccalc.helper.Analytics;
import sk.dorvaro.ccalc.helper.Prefs;
import sk.dorvaro.ccalc.helper.Theme;

/**
 * Covers the deprecated PreferenceActivity methods and Resources.getDrawable(int) used below.
 */
@SuppressWarnings("deprecation")
public class GingerbreadSettingsActivity extends PreferenceActivity {

    Toolbar toolbar;

    /**
     * Shared by all three preferences, it picks the summary format by key: a keyboard_weight of 40
     * becomes "40" plus the percent string, and design gets the restart-required note appended.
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

            // Returning true lets the preference store the new value, while false would reject it.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Theme theme = Theme.fromPrefs(this);
        // setTheme has to run before setContentView so that the inflated views pick up the theme's
        // attributes.
        setTheme(theme.layoutId);
        setContentView(R.layout.gingerbread_settings_layout);

        toolbar = findViewById(R.id.main_toolbar);
        toolbar.setTitle("Settings");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.icon_ab_back_mtrl_am_alpha));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addPreferencesFromResource(R.xml.preferences_gingerbread);
        getListView().setBackgroundResource(theme.backgroundId);
        // A cache color hint of 0 (transparent) stops the list from painting a solid color over
        // the themed background while it scrolls.
        getListView().setCacheColorHint(0);

        toolbar.setBackgroundResource(theme.dividerColor);
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.startSessionAndLogEvent(this, "preferences");

        findPreference("currencies_on_screen").setSummary(Prefs.getCurrenciesOnScreen(this) + "");
        findPreference("currencies_on_screen").setOnPreferenceChangeListener(preferenceChangeListener);
                
        findPreference("design").setSummary(Prefs.getDesign(this));
        findPreference("design").setOnPreferenceChangeListener(preferenceChangeListener);

        int keyboardWeight = Prefs.getKeyboardWeight(this);
        // A stored weight of 0 is shown as 30 percent instead.
        if (keyboardWeight == 0) {
            findPreference("keyboard_weight").setSummary("30" + getString(R.string.percent));
        } else {
            findPreference("keyboard_weight").setSummary(keyboardWeight + getString(R.string.percent));
        }

        findPreference("keyboard_weight").setOnPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }
}
