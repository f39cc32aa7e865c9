/*
 * Reads the device's Settings.Secure ANDROID_ID string, which TargetingInfoFactory hashes into the
 * dpid fields.
 */
package com.brirevo.core.device;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdHelper {
    private static final String TAG = DeviceIdHelper.class.getName();

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
