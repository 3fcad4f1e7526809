/*
 * An immutable pair of coordinates held as doubles and set once in the constructor.
 * ILocationListener receives one, or null when no fix was had.
 */
package com.zenrolio.foundation.advertising.location;

/** A location fix: where the device was. */
public class Location {

    private final double latitude;
    private final double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
