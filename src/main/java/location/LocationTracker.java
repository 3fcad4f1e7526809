package location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.zenrolio.foundation.android.ApplicationDelegateBase;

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
        final com.zenrolio.foundation.advertising.location.Location found =
                new com.zenrolio.foundation.advertising.location.Location(location.getLatitude(), location.getLongitude());
        new Thread(() -> {
            // No network or no geocoder gives no address: the stored country stays.
            Address address = GeocoderHelper.getAddress(context, found);
            if (address != null && address.getCountryCode() != null) {
                CurrencyPrefs.setLocationCountry(address.getCountryCode());
            }
        }).start();
    }
}
