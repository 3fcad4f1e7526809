package com.zenrolio.foundation.advertising.location;

/** Told of a location fix; null when none could be had. */
public interface ILocationListener {
    void onLocationChanged(Location location);
}
