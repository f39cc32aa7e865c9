/*
 * Gathers device, network, location, time and app attributes into a PublicUserInfo for ad
 * targeting. buildTargetingInfo calls one small getter per attribute. Each getter returns null or
 * a non-positive number when its value is unknown, and the caller then leaves that builder field
 * unset. Several getters catch every Throwable and log it, so a missing service or permission
 * drops one field instead of failing the whole build. The work includes blocking calls for the
 * advertising id and geocoding, which UserInfoProvider runs on the io scheduler.
 */
package com.brirevo.core.device;

import android.content.Context;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.brirevo.core.BrirevoApplication;
import com.brirevo.core.api.CryptoHelper;
import com.brirevo.core.json.entity.PublicUserInfo;
import com.brirevo.core.location.LocationHelper;
import com.brirevo.core.util.DateHelper;
import com.brirevo.core.util.FileLogger;
import com.brirevo.core.util.VMLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class TargetingInfoFactory {
    private static final String TAG = TargetingInfoFactory.class.getName();

    /**
     * These codes are reported as deviceConnectionType. CONNECTION_UNKNOWN is never sent, because
     * the caller only sets values above 0.
     */
    private static final Integer CONNECTION_UNKNOWN = 0;
    private static final Integer CONNECTION_ETHERNET = 1;
    private static final Integer CONNECTION_WIFI = 2;
    private static final Integer CONNECTION_MOBILE_UNKNOWN = 3;
    private static final Integer CONNECTION_2G = 4;
    private static final Integer CONNECTION_3G = 5;
    private static final Integer CONNECTION_4G = 6;

    /**
     * getIp returns this static value as is, and the builder skips deviceIp while it is null.
     */
    private static String cachedIp;

    public static PublicUserInfo buildTargetingInfo(Context context) {
        FileLogger.appendLog(context, "TargetingInfo: start");

        // One helper instance serves all four hashing getters below.
        CryptoHelper cryptoHelper = new CryptoHelper(CryptoHelper.keyVariant);
        PublicUserInfo.Builder builder = new PublicUserInfo.Builder();

        BrirevoApplication application = BrirevoApplication.getInstance(context);

        String deviceUA = application.getUA();
        if (deviceUA != null) {
            builder.deviceUA(deviceUA);
        }

        String deviceIp = getIp();
        if (deviceIp != null) {
            builder.deviceIp(deviceIp);
        }

        String deviceIpV6 = getIpv6();
        if (deviceIpV6 != null) {
            builder.deviceIpv6(deviceIpV6);
        }

        String deviceDpidmd5 = getDpidMd5(context, cryptoHelper);
        if (deviceDpidmd5 != null) {
            builder.deviceDpidmd5(deviceDpidmd5);
        }

        String deviceDpidsha1 = getDpidSha1(context, cryptoHelper);
        if (deviceDpidsha1 != null) {
            builder.deviceDpidsha1(deviceDpidsha1);
        }

        String deviceMacsha1 = getMacSha1(context, cryptoHelper);
        if (deviceMacsha1 != null) {
            builder.deviceMacsha1(deviceMacsha1);
        }

        String deviceMacmd5 = getMacMd5(context, cryptoHelper);
        if (deviceMacmd5 != null) {
            builder.deviceMacmd5(deviceMacmd5);
        }

        String deviceCarrier = getCarrier(context);
        // Unlike most fields, the carrier is set even when null, which happens when no mobile
        // network codes are configured.
        builder.deviceCarrier(deviceCarrier);

        String deviceLanguage = getLanguage();
        if (deviceLanguage != null) {
            builder.deviceLanguage(deviceLanguage);
        }

        String deviceMake = getMake();
        if (deviceMake != null) {
            builder.deviceMake(deviceMake);
        }

        String deviceModel = getModel();
        if (deviceModel != null) {
            builder.deviceModel(deviceModel);
        }

        String deviceOs = getOs();
        if (deviceOs != null) {
            builder.deviceOs(deviceOs);
        }

        String deviceOsVersion = getOsVersion();
        if (deviceOsVersion != null) {
            builder.deviceOsVersion(deviceOsVersion);
        }

        // Numeric fields are only set when positive. getJsSupport returns 0, so deviceJSSupport
        // stays unset with the shown getter.
        int deviceJsSupport = getJsSupport();
        if (deviceJsSupport > 0) {
            builder.deviceJSSupport(deviceJsSupport);
        }

        // The Integer from getConnectionType is unboxed here. Unknown (0) is therefore left out.
        int deviceConnectionType = getConnectionType(context);
        if (deviceConnectionType > 0) {
            builder.deviceConnectionType(deviceConnectionType);
        }

        // getDeviceType only returns 4 or 5, so this field is always set.
        int deviceType = getDeviceType(context);
        if (deviceType > 0) {
            builder.deviceType(deviceType);
        }

        String deviceFlashVersion = getFlashVersion();
        if (deviceFlashVersion != null) {
            builder.deviceFlashVersion(deviceFlashVersion);
        }

        String deviceIfa = getAdvertisingId(context);
        if (deviceIfa != null) {
            builder.deviceIFA(deviceIfa);
        }

        String deviceCapability = getDeviceCapability();
        if (deviceCapability != null) {
            builder.deviceCapability(deviceCapability);
        }

        // 1 - "do not track": set when no advertising id is available
        if (deviceIfa != null) {
            builder.deviceDnt(0);
        } else {
            builder.deviceDnt(1);
        }

        // Throwable is caught because the location manager throws SecurityException without a
        // location permission. In that case all geo fields are skipped.
        Location location = null;
        try {
            location = LocationHelper.getBestLocation(context);
        } catch (Throwable e) {
            VMLog.e(e.getMessage(), e);
        }

        if (location != null) {
            // The double is narrowed to float, which keeps about seven significant digits of the
            // coordinate.
            float geoLat = (float) location.getLatitude();
            builder.geoLat(geoLat);

            float geoLon = (float) location.getLongitude();
            builder.geoLon(geoLon);

            // The sources are queried again here: 1 means GPS, 2 means network, and -1 (no fix) is
            // not sent.
            int geoType = LocationHelper.getLocationSource(context);
            if (geoType > 0) {
                builder.geoType(geoType);
            }

            boolean hasGeocoder = Geocoder.isPresent();
            if (hasGeocoder) {
                // Locale.US makes the returned country and place names English regardless of the
                // device language. getFromLocation blocks on a network lookup.
                Geocoder geocoder = new Geocoder(context, Locale.US);
                List<Address> addresses = null;

                // try to get an address when the method
                // Geocoder.getFromLocation() does not throw an
                // IOException
                try {
                    final int maxResultsNum = 1;
                    addresses = geocoder.getFromLocation(geoLat, geoLon, maxResultsNum);
                } catch (IOException e) {
                    VMLog.e(e.getMessage(), e);
                }

                if (addresses != null) {
                    for (Address addr : addresses) {
                        String country = addr.getCountryName();
                        // Region and metro are always passed as null; the Address fields are not
                        // mapped to them.
                        String region = null;
                        String metro = null;
                        String city = addr.getLocality();
                        String zip = addr.getPostalCode();
                        String street = addr.getThoroughfare();
                        String neighbourhood = addr.getSubLocality();
                        String state = addr.getAdminArea();
                        String countryCode = addr.getCountryCode();

                        builder.geoCountry(country);
                        builder.geoRegion(region);
                        builder.geoMetro(metro);
                        builder.geoCity(city);
                        builder.geoZip(zip);
                        builder.geoStreet(street);
                        builder.geoNeighbourhood(neighbourhood);
                        builder.geoUsState(state);
                        builder.geoCountryCode(countryCode);

                        // here we work with the first result, a list is returned anyway
                        break;
                    }
                }
            }
        }

        Date date = new Date();
        // Milliseconds are converted to whole seconds by integer division, so 12345678 ms becomes
        // 12345.
        long ecoTime = date.getTime() / 1000;
        builder.ecoTime(ecoTime);

        int ecoDay = DateHelper.getEcoDay(date);
        builder.ecoDay("" + ecoDay);

        int ecoDayOfWeek = DateHelper.getEcoDayOfWeek(date);
        builder.ecoDayOfWeek("" + ecoDayOfWeek);

        // nextInt(90) yields 0 to 89, sent as a decimal string.
        builder.randomString("" + new Random().nextInt(90));

        String appName = getAppName(context);
        builder.appName(appName);

        String appPackage = getAppPackage(context);
        builder.appPackage(appPackage);

        String appStoreUrl = getAppStoreUrl(context);
        builder.appStore(appStoreUrl);

        String appType = getAppType();
        builder.appType(appType);

        builder.adFormat("vast");

        PublicUserInfo result = builder.build();
        FileLogger.appendLog(context, "TargetingInfo: end");

        return result;
    }

    /**
     * Uses the label the package manager resolves for the application, which may be a localized
     * string resource.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    private static String getAppStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    // app type by build flavor
    private static String getAppType() {
        String appType = null;

        if ("sdk".equals("alfaplayer")
            || "sdk".equals("alfaplayerDevOnly")) {
            appType = "androidapp";
        } else if ("sdk".equals("sdk")) {
            appType = "androidsdk";
        }

        return appType;
    }

    private static String getDeviceCapability() {
        return null;
    }

    private static String getAdvertisingId(Context context) {
        // The bracketed string is a sentinel meaning no usable id. The limit-ad-tracking case, any
        // exception and an unchanged value all end as null.
        String deviceIFA = "[DEFAULT_AD_ID]";

        try {
            // This call blocks and throws if made on the main thread or without Play services.
            // Either failure falls into the catch, leaving the sentinel.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

            if (adInfo.isLimitAdTrackingEnabled()) {
                deviceIFA = "[DEFAULT_AD_ID]";
            } else {
                deviceIFA = adInfo.getId();
            }
        } catch (Throwable e) {
            VMLog.e(e.getMessage(), e);
        }

        if (deviceIFA.equals("[DEFAULT_AD_ID]")) {
            return null;
        }

        return deviceIFA;
    }

    private static String getFlashVersion() {
        return null;
    }

    // 4 - "phone", value 4.
    // 5 - "tablet", value 5
    private static int getDeviceType(Context context) {
        // Tablet detection reports 5 and everything else 4, matching the codes noted above.
        if (isTablet(context)) {
            return 5;
        }

        return 4;
    }

    private static boolean isTablet(Context context) {
        // The screen size bits are masked out of screenLayout. Only the large and xlarge size
        // classes can count as a tablet.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            == Configuration.SCREENLAYOUT_SIZE_LARGE);

        if (xlarge || large) {

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The density must also be one of the listed buckets, so a large screen at DENSITY_LOW
            // or at an unlisted value such as 420 dpi counts as a phone. DENSITY_DEFAULT and
            // DENSITY_MEDIUM are the same value.
            if (metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH
                || metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH
                || metrics.densityDpi == DisplayMetrics.DENSITY_XXXHIGH) {

                return true;
            }
        }

        return false;
    }

    private static int getJsSupport() {
        return 0;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOs() {
        return "Android";
    }

    private static String getModel() {
        return Build.MODEL;
    }

    private static String getMake() {
        return Build.MANUFACTURER;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private static String getCarrier(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        int mcc = configuration.mcc;
        int mnc = configuration.mnc;

        String carrier = null;
        // Both codes being 0 means no mobile network is configured, giving null. Otherwise the
        // codes are zero-padded, so mcc 310 and mnc 4 give 310-04.
        if (mcc != 0 || mnc != 0) {
            carrier = String.format("%03d", mcc) + "-" + String.format("%02d", mnc);
        }

        return carrier;
    }

    private static String getMacSha1(Context context, CryptoHelper cryptoHelper) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        String result = null;
        try {
            // A null WifiManager or connection info throws here and is caught, so the result stays
            // null. The hash covers whatever string the platform reports as the MAC.
            String macAddr = wifiManager.getConnectionInfo().getMacAddress();
            result = cryptoHelper.sha1Hex(macAddr);
        } catch (Throwable e) {
            VMLog.e(e.getMessage(), e);
        }

        return result;
    }

    private static String getMacMd5(Context context, CryptoHelper cryptoHelper) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        String result = null;
        try {
            // Mirrors getMacSha1, with an MD5 hash of the same MAC string.
            String macAddr = wifiManager.getConnectionInfo().getMacAddress();
            result = cryptoHelper.md5Hex(macAddr);
        } catch (Throwable e) {
            VMLog.e(e.getMessage(), e);
        }

        return result;
    }

    /**
     * No try block here, so any exception from reading or hashing the id propagates out of
     * buildTargetingInfo.
     */
    private static String getDpidSha1(Context context, CryptoHelper cryptoHelper) {
        String androidId = DeviceIdHelper.getAndroidId(context);
        return cryptoHelper.sha1Hex(androidId);
    }

    private static String getDpidMd5(Context context, CryptoHelper cryptoHelper) {
        String androidId = DeviceIdHelper.getAndroidId(context);
        return cryptoHelper.md5Hex(androidId);
    }

    /**
     * Returns the first non-loopback address, across all interfaces, that does not parse as IPv4.
     * The address is upper-cased with its zone suffix removed, so fe80::1%wlan0 becomes FE80::1.
     * It may be link-local, and it is null when no such address exists or enumeration fails.
     */
    private static String getIpv6() {
        try {
            List<NetworkInterface> interfaces = Collections
                .list(NetworkInterface.getNetworkInterfaces());

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections
                    .list(intf.getInetAddresses());

                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = isIpv4Address(sAddr);

                        if (!isIPv4) {
                            int delim = sAddr.indexOf('%'); // drop the IPv6 zone index suffix
                            if (delim < 0) {
                                return sAddr;
                            }

                            return sAddr.substring(0, delim);
                        }
                    }
                }
            }

        } catch (Throwable e) {
            VMLog.e(e.getMessage(), e);
        }

        return null;
    }

    private static boolean isIpv4Address(String sAddr) {
        try {
            // The string comes from getHostAddress, so it is a numeric literal and no DNS lookup
            // happens. An IPv6 literal yields an Inet6Address and returns false.
            InetAddress address = Inet4Address.getByName(sAddr);
            if (!(address instanceof Inet4Address)) {
                return false;
            }
        } catch (UnknownHostException e) {
            return false;
        }

        return true;
    }

    private static String getIp() {
        return cachedIp;
    }

    // 0 - unknown
    // 1 - ethernet
    // 2 - wifi, value 2
    // 3 - mobile, unknown generation
    // 4 - 2G
    // 5 - 3G
    // 6 - 4G
    @SuppressWarnings("deprecation")
    private static Integer getConnectionType(Context context) {
        // A null active network or one not yet connected falls through to CONNECTION_UNKNOWN, as
        // does any exception, such as a missing network-state permission.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

            if (isConnected) {
                int type = activeNetwork.getType();
                int subType = activeNetwork.getSubtype();
                return mapConnectionType(type, subType);
            }

        } catch (Throwable e) {
            VMLog.e(e.getMessage(), e);
        }

        return CONNECTION_UNKNOWN;
    }

    private static Integer mapConnectionType(int type, int subType) {
        // Ethernet and Wi-Fi are decided by type alone. For mobile, the subtype picks the
        // generation: LTE gives 6, HSPAP gives 5, EDGE gives 4, and any unlisted subtype gives 3.
        // Any other type, such as Bluetooth, gives 0.
        if (type == ConnectivityManager.TYPE_ETHERNET) {
            return CONNECTION_ETHERNET;
        }

        if (type == ConnectivityManager.TYPE_WIFI) {
            return CONNECTION_WIFI;
        }

        if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return CONNECTION_2G;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return CONNECTION_2G;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return CONNECTION_2G;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return CONNECTION_3G;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return CONNECTION_3G;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return CONNECTION_2G;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return CONNECTION_3G;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return CONNECTION_3G;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return CONNECTION_3G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return CONNECTION_3G;

                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return CONNECTION_3G;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return CONNECTION_3G;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return CONNECTION_3G;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return CONNECTION_2G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return CONNECTION_4G;
                default:
                    return CONNECTION_MOBILE_UNKNOWN;
            }

        }

        return CONNECTION_UNKNOWN;
    }
}
