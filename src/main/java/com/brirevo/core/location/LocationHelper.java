package com.brirevo.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {
    private static final String TAG = LocationHelper.class.getName();

    public static Location getBestLocation(Context context) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider1 = LocationManager.NETWORK_PROVIDER;
        String provider2 = LocationManager.GPS_PROVIDER;
        Location location1 = mLocationManager.getLastKnownLocation(provider1);
        Location location2 = mLocationManager.getLastKnownLocation(provider2);

        if (location2 != null) {
            return location2;
        }

        if (location1 != null) {
            return location1;
        }

        return null;
    }

    public static int getLocationSource(Context context) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider1 = LocationManager.NETWORK_PROVIDER;
        String provider2 = LocationManager.GPS_PROVIDER;
        Location location1 = mLocationManager.getLastKnownLocation(provider1);
        Location location2 = mLocationManager.getLastKnownLocation(provider2);

        if (location2 != null) {
            return 1;
        }

        if (location1 != null) {
            return 2;
        }

        return -1;
    }
}
