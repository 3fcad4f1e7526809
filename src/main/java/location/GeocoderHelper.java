package location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.zenrolio.foundation.advertising.location.Location;

import java.util.List;

/** Reverse geocoding of a fix; call it off the main thread. */
public final class GeocoderHelper {

    private GeocoderHelper() {}

    /** The address at the location, or null when the geocoder has none or fails. */
    public static Address getAddress(Context context, Location location) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
