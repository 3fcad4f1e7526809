/*
 * Robolectric tests that drive the settings screen and the location consent screen and check what
 * each hands on: result codes and extras, the next started activity, and values read back through
 * CurrencyPrefs and ThemeProvider. The settings tests change a preference by calling the change
 * listener the fragment registered, the same call the framework makes when the user edits it. The
 * granted-location test installs SlovakiaGeocoder, grants the permission, seeds a last known GPS
 * fix and makes async tasks run inline, so the consent screen's country lookup finishes inside the
 * test. The denied test hands the recorded permission request back with a denial.
 */
package sk.dorvaro.ccalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import core.CurrencyPrefs;
import utils.ThemeProvider;

/** The settings screen's results and the location consent's exits. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLocationTest {

    /**
     * Looks the preference up in the fragment placed in R.id.content and calls its change listener
     * directly, asserting that the listener accepts the value. The preference must have a listener
     * set. It returns the preference so the caller can check the summary the listener wrote.
     */
    private static Preference change(Activity settings, String key, Object value) {
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        Preference p = fragment.findPreference(key);
        assertTrue(p.getOnPreferenceChangeListener().onPreferenceChange(p, value));
        return p;
    }

    @Test
    public void currenciesOnScreenChangeIsStoredAndReturnedOnBack() {
        // setup() runs create, start and resume, so the preference fragment is attached before it
        // is looked up.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // the summary shows the rows the main screen shows while the setting is unset
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        assertEquals(settings.getString(R.string.pref_def_currencies_on_screen), fragment.findPreference("currencies_on_screen").getSummary());
        // The accu_rate summary is the size of AccuRateProvider.currencies followed by "
        // currencies".
        assertEquals(currency.AccuRateProvider.currencies.size() + " currencies", fragment.findPreference("accu_rate").getSummary());

        // Accepting "5" also rewrites the summary to the new value.
        assertEquals("5", change(settings, "currencies_on_screen", "5").getSummary());
        // The result is set on back, and its extras say which setting changed.
        settings.onBackPressed();

        ShadowActivity shadow = shadowOf(settings);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(shadow.getResultIntent().getBooleanExtra("EXTRA_CHANGE_CURRENCIES_COUNT_ON_SCREEN", false));
        // The default here is true, so the assertion passes only when the extra is present and
        // false.
        assertFalse(shadow.getResultIntent().getBooleanExtra("EXTRA_CHANGE_RATE_PROVIDER", true));
        // The stored 5 is returned rather than the "4" passed in.
        assertEquals(5, CurrencyPrefs.getCurrenciesOnScreen("4"));
    }

    @Test
    public void themeChangeRelaunchesSettingsThenRestartsTheMainScreen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // "1" selects the dark theme, as the ThemeProvider check below shows. The change starts a
        // new settings screen carrying KEY_THEME_CHANGED and finishes this one.
        change(settings, "design", "1");
        Intent relaunch = shadowOf(settings).getNextStartedActivity();
        assertTrue(relaunch.getBooleanExtra("KEY_THEME_CHANGED", false));
        assertTrue(settings.isFinishing());
        assertEquals(R.style.AppTheme_Dark, ThemeProvider.getThemeResId());

        // The relaunch intent is handed to the new screen. Its back press then starts
        // ConvertActivity with CLEAR_TOP and EXTRA_CHANGE_THEME.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class, relaunch).setup().get();
        again.onBackPressed();
        Intent main = shadowOf(again).getNextStartedActivity();
        assertEquals(ConvertActivity.class.getName(), main.getComponent().getClassName());
        // Masking tests the CLEAR_TOP bit whatever other flags are set.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(main.getBooleanExtra("EXTRA_CHANGE_THEME", false));
    }

    /** The device's geocoder: the country of points inside Slovakia's bounding box. */
    @Implements(Geocoder.class)
    public static class SlovakiaGeocoder {
        /**
         * Always returns exactly one Address. Its country code is "SK" only when the point lies
         * strictly inside the box and null otherwise. Bratislava, at 48.1486 and 17.1077, passes
         * 47.7 < 48.1486 < 49.7 and 16.8 < 17.1077 < 22.6, so it gives "SK".
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.ROOT);
            boolean inside = latitude > 47.7 && latitude < 49.7 && longitude > 16.8 && longitude < 22.6;
            address.setCountryCode(inside ? "SK" : null);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = SlovakiaGeocoder.class)
    public void grantedPermissionAndALocationInSlovakiaGiveTheMainScreenSK() {
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted on the application shadow before the consent screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location bratislava = new Location(LocationManager.GPS_PROVIDER);
        bratislava.setLatitude(48.1486);
        bratislava.setLongitude(17.1077);
        // The fix is stamped with the current time, as a fresh reading.
        bratislava.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, bratislava);
        // AsyncTask work now runs synchronously on the calling thread, so the lookup has finished
        // by the time the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        LocationPermissionActivity consent = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        consent.findViewById(R.id.location_allow_button).performClick();
        // Runs the main-thread work posted by the click and the task, such as its result delivery.
        shadowOf(Looper.getMainLooper()).idle();

        Intent main = shadowOf(consent).getNextStartedActivity();
        assertEquals(ConvertActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("SK", main.getStringExtra("EXTRA_LOCATION_COUNTRY_CODE"));
        assertTrue(CurrencyPrefs.isLocationPermissionGranted());
    }

    @Test
    public void deniedPermissionOpensTheMainScreenOnceWithNoCountry() {
        // No permission is granted in this test, so the click records a permission request on the
        // shadow. The next lines answer that request with PERMISSION_DENIED, using its own code
        // and permissions.
        LocationPermissionActivity consent = Robolectric.buildActivity(LocationPermissionActivity.class).setup().get();
        consent.findViewById(R.id.location_allow_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(consent).getLastRequestedPermission();
        consent.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        Intent main = shadowOf(consent).getNextStartedActivity();
        assertEquals(ConvertActivity.class.getName(), main.getComponent().getClassName());
        // A denial starts the main screen without a country extra.
        assertNull(main.getStringExtra("EXTRA_LOCATION_COUNTRY_CODE"));
        // the flag the main screen reads: it won't send the user back here
        assertTrue(CurrencyPrefs.isLocationPermissionGranted());
        assertTrue(consent.isFinishing());
    }
}
