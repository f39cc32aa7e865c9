/*
 * Picks a location from the cached last-known fixes of the GPS and network providers, preferring
 * GPS, without requesting a fresh fix. getLocationSource repeats the same two lookups to report
 * which provider won.
 */
package com.brirevo.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {
    private static final String TAG = LocationHelper.class.getName();

    /**
     * The GPS fix wins whenever present, even if the network fix is newer. The result is null when
     * neither provider has a cached fix. Without a location permission, getLastKnownLocation
     * throws SecurityException to the caller.
     */
    public static Location getBestLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (gpsLocation != null) {
            return gpsLocation;
        }

        if (networkLocation != null) {
            return networkLocation;
        }

        return null;
    }

    /**
     * Returns 1 for GPS, 2 for network and -1 for none, following the same preference as
     * getBestLocation. Because the fixes are read again, the answer can differ if a provider's
     * cache changed in between.
     */
    public static int getLocationSource(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        if (gpsLocation != null) {
            return 1;
        }

        if (networkLocation != null) {
            return 2;
        }

        return -1;
    }
}
