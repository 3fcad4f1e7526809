package location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.zenrolio.foundation.advertising.location.ILocationListener;
import com.zenrolio.foundation.advertising.location.Location;
import com.zenrolio.foundation.android.ApplicationDelegateBase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** One location fix for its listeners, from the device's location providers. */
public final class LocationService {

    private static final LocationService instance = new LocationService();

    private final List<ILocationListener> listeners = new ArrayList<>();

    private LocationService() {}

    public static LocationService getInstance() {
        return instance;
    }

    public void addLocationListener(ILocationListener listener) {
        listeners.add(listener);
    }

    public void removeLocationListener(ILocationListener listener) {
        listeners.remove(listener);
    }

    /** Tells whether location is on; there is no settings dialog to resolve it. */
    public void checkLocationSettings(Activity activity, Consumer<Boolean> callback) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        callback.accept(!manager.getProviders(true).isEmpty());
    }

    /** The settings check asks for no resolution, so no result comes back to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Hands the newest last-known fix, or null, to the listeners on the main thread. */
    @SuppressWarnings("MissingPermission")
    public void requestLocation() {
        LocationManager manager = (LocationManager) ApplicationDelegateBase.getContext().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location newest = newestLastKnown(manager);
        final Location fix = newest == null ? null : new Location(newest.getLatitude(), newest.getLongitude());
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ILocationListener listener : new ArrayList<>(listeners)) {
                listener.onLocationChanged(fix);
            }
        });
    }

    /** The newest last-known fix of the enabled providers, or null. */
    @SuppressWarnings("MissingPermission")
    static android.location.Location newestLastKnown(LocationManager manager) {
        android.location.Location newest = null;
        for (String provider : manager.getProviders(true)) {
            android.location.Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        return newest;
    }
}
