package location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.zenrolio.foundation.android.ApplicationDelegateBase;

import java.util.List;

import core.CurrencyPrefs;

/**
 * Keeps the user's country current: with location permission, the last known location is turned
 * into a country code in the background and stored for the rate ticker.
 */
public final class LocationTracker {

    private static final LocationTracker instance = new LocationTracker();

    private LocationTracker() {}

    public static LocationTracker getInstance() {
        return instance;
    }

    public void requestLocation() {
        Context context = ApplicationDelegateBase.getContext();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = LocationService.newestLastKnown(manager);
        if (location == null || !Geocoder.isPresent()) {
            return;
        }
        final Location found = location;
        new Thread(() -> {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(found.getLatitude(), found.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryCode() != null) {
                    CurrencyPrefs.setLocationCountry(addresses.get(0).getCountryCode());
                }
            } catch (Exception ignored) {
                // No network or no geocoder: the stored country stays.
            }
        }).start();
    }
}
