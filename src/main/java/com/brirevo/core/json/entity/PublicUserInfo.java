/*
 * Holds one snapshot of device, geo, time and app attributes, filled through the nested Builder
 * and then read back by typed key or written as JSON by Gson. Callers chain Builder setters and
 * call build(), and the constructor copies every builder field into the entity; the class itself
 * exposes no setters. Lookups go through four methods, one per value type, each switching over its
 * own enum of keys and returning the matching field, or null when that field was never set. Static
 * constants at the end give the name, columns and SQL for a three-column key, type and value
 * table.
 */
package com.brirevo.core.json.entity;

import com.brirevo.core.json.entity.enums.PublicUserInfoFloat;
import com.brirevo.core.json.entity.enums.PublicUserInfoInteger;
import com.brirevo.core.json.entity.enums.PublicUserInfoLong;
import com.brirevo.core.json.entity.enums.PublicUserInfoString;
import com.google.gson.annotations.SerializedName;

public class PublicUserInfo {
    @SerializedName("device_dnt")
    private Integer deviceDnt;

    @SerializedName("device_carrier")
    private String deviceCarrier;

    @SerializedName("device_ip")
    private String deviceIp;

    @SerializedName("device_ua")
    private String deviceUA;

    @SerializedName("device_ipv6")
    private String deviceIpv6;

    @SerializedName("device_dpidsha1")
    private String deviceDpidsha1;

    @SerializedName("device_dpidmd5")
    private String deviceDpidmd5;

    @SerializedName("device_macsha1")
    private String deviceMacsha1;

    @SerializedName("device_macmd5")
    private String deviceMacmd5;

    @SerializedName("device_language")
    private String deviceLanguage;

    @SerializedName("device_make")
    private String deviceMake;

    @SerializedName("device_model")
    private String deviceModel;

    @SerializedName("device_os")
    private String deviceOs;

    @SerializedName("device_osv")
    private String deviceOsVersion;

    @SerializedName("device_js")
    private Integer deviceJSSupport;

    @SerializedName("device_connectiontype")
    private Integer deviceConnectionType;

    @SerializedName("device_devicetype")
    private Integer deviceType;

    @SerializedName("device_flashver")
    private String deviceFlashVersion;

    @SerializedName("device_ifa")
    private String deviceIFA;

    @SerializedName("device_capability")
    private String deviceCapability;

    @SerializedName("geo_lat")
    private Float geoLat;

    @SerializedName("geo_lon")
    private Float geoLon;

    @SerializedName("geo_type")
    private Integer geoType;

    @SerializedName("geo_country")
    private String geoCountry;

    @SerializedName("geo_region")
    private String geoRegion;

    @SerializedName("geo_city")
    private String geoCity;

    @SerializedName("geo_metro")
    private String geoMetro;

    @SerializedName("geo_zip")
    private String geoZip;

    @SerializedName("geo_neighbourhood")
    private String geoNeighbourhood;

    @SerializedName("geo_street")
    private String geoStreet;

    @SerializedName("geo_US_state")
    private String geoUsState;

    @SerializedName("geo_country_code")
    private String geoCountryCode;

    @SerializedName("eco_time")
    private Long ecoTime;

    @SerializedName("eco_day")
    private String ecoDay;

    @SerializedName("eco_dayOfWeek")
    private String ecoDayOfWeek;

    private String randomString;

    private String appName;

    private String appPackage;

    private String appStore;

    private String appType;

    private String adFormat;

    /**
     * Copies all 41 builder fields one by one. Each value is a String or a boxed number, so later
     * builder calls leave this instance unchanged. A field added to both classes needs a line
     * here, or it stays null on every built object.
     */
    public PublicUserInfo(Builder builder){
        deviceDnt = builder.deviceDnt;
        deviceCarrier = builder.deviceCarrier;
        deviceIp = builder.deviceIp;
        deviceUA = builder.deviceUA;
        deviceIpv6 = builder.deviceIpv6;
        deviceDpidmd5 = builder.deviceDpidmd5;
        deviceDpidsha1 = builder.deviceDpidsha1;
        deviceMacmd5 = builder.deviceMacmd5;
        deviceMacsha1 = builder.deviceMacsha1;
        deviceLanguage = builder.deviceLanguage;
        deviceMake = builder.deviceMake;
        deviceModel = builder.deviceModel;
        deviceOs = builder.deviceOs;
        deviceOsVersion = builder.deviceOsVersion;
        deviceJSSupport = builder.deviceJSSupport;
        deviceConnectionType = builder.deviceConnectionType;
        deviceType = builder.deviceType;
        deviceFlashVersion = builder.deviceFlashVersion;
        deviceIFA = builder.deviceIFA;
        deviceCapability = builder.deviceCapability;
        geoLat = builder.geoLat;
        geoLon = builder.geoLon;
        geoType = builder.geoType;
        geoCountry = builder.geoCountry;
        geoRegion = builder.geoRegion;
        geoCity = builder.geoCity;
        geoMetro = builder.geoMetro;
        geoZip = builder.geoZip;
        geoNeighbourhood = builder.geoNeighbourhood;
        geoStreet = builder.geoStreet;
        geoUsState = builder.geoUsState;
        geoCountryCode = builder.geoCountryCode;
        ecoTime = builder.ecoTime;
        ecoDay = builder.ecoDay;
        ecoDayOfWeek = builder.ecoDayOfWeek;
        randomString = builder.randomString;
        appName = builder.appName;
        appPackage = builder.appPackage;
        appStore = builder.appStore;
        appType = builder.appType;
        adFormat = builder.adFormat;
    }

    /**
     * Collects values through chained setters, each returning this so calls can be strung
     * together. Every field starts null and stays null unless its setter is called, and calling a
     * setter twice keeps the last value. build() does not consume the builder, so one builder can
     * produce several snapshots.
     */
    public static class Builder {

        private Integer deviceDnt;
        private String deviceCarrier;
        private String deviceIp;
        private String deviceUA;
        private String deviceIpv6;
        private String deviceDpidsha1;
        private String deviceDpidmd5;
        private String deviceMacsha1;
        private String deviceMacmd5;
        private String deviceLanguage;
        private String deviceMake;
        private String deviceModel;
        private String deviceOs;
        private String deviceOsVersion;
        private Integer deviceJSSupport;
        private Integer deviceConnectionType;
        private Integer deviceType;
        private String deviceFlashVersion;
        private String deviceIFA;
        private String deviceCapability;
        private Float geoLat;
        private Float geoLon;
        private Integer geoType;
        private String geoCountry;
        private String geoRegion;
        private String geoCity;
        private String geoMetro;
        private String geoZip;
        private String geoNeighbourhood;
        private String geoStreet;
        private String geoUsState;
        private String geoCountryCode;
        private Long ecoTime;
        private String ecoDay;
        private String ecoDayOfWeek;
        private String randomString;
        private String appName;
        private String appPackage;
        private String appStore;
        private String appType;
        private String adFormat;

        /**
         * Each call creates a new entity from the builder's current values. For example, build(),
         * then geoCity("X"), then build() gives two objects that differ only in geoCity.
         */
        public PublicUserInfo build(){
            return new PublicUserInfo(this);
        }

        /**
         * Takes a primitive int, which is autoboxed to Integer, so this field can be set but never
         * put back to null through the builder. The same holds for deviceJSSupport,
         * deviceConnectionType, deviceType and geoType.
         */
        public Builder deviceDnt(int val){
            this.deviceDnt = val;
            return this;
        }

        public Builder deviceCarrier(String val){
            deviceCarrier = val;
            return this;
        }

        public Builder deviceIp(String val){
            deviceIp = val;
            return this;
        }

        public Builder deviceUA(String val){
            deviceUA = val;
            return this;
        }

        public Builder deviceIpv6(String val){
            this.deviceIpv6 = val;
            return this;
        }

        public Builder deviceDpidmd5(String val){
            deviceDpidmd5 = val;
            return this;
        }

        public Builder deviceDpidsha1(String val){
            this.deviceDpidsha1 = val;
            return this;
        }

        public Builder deviceMacmd5(String val){
            deviceMacmd5 = val;
            return this;
        }

        public Builder deviceMacsha1(String val){
            this.deviceMacsha1 = val;
            return this;
        }

        public Builder deviceLanguage(String val){
            deviceLanguage = val;
            return this;
        }

        public Builder deviceMake(String val){
            deviceMake = val;
            return this;
        }

        public Builder deviceModel(String val){
            deviceModel = val;
            return this;
        }

        /**
         * The primitive float is autoboxed to Float; as with the int setters, once set it cannot
         * be cleared to null.
         */
        public Builder geoLat(float val){
            geoLat = val;
            return this;
        }

        public Builder geoLon(float val){
            geoLon = val;
            return this;
        }

        /**
         * The primitive long is boxed into Long; this is the only long-typed value, and it is read
         * back through getLongInfo.
         */
        public Builder ecoTime(long val){
            ecoTime = val;
            return this;
        }

        public Builder deviceOs(String val){
            this.deviceOs = val;
            return this;
        }

        public Builder deviceOsVersion(String val){
            deviceOsVersion = val;
            return this;
        }

        public Builder deviceJSSupport(int val){
            deviceJSSupport = val;
            return this;
        }

        public Builder deviceConnectionType(int val){
            this.deviceConnectionType = val;
            return this;
        }

        public Builder deviceType(int val){
            deviceType = val;
            return this;
        }

        public Builder deviceFlashVersion(String val){
            deviceFlashVersion = val;
            return this;
        }

        public Builder deviceIFA(String val){
            this.deviceIFA = val;
            return this;
        }

        public Builder deviceCapability(String val){
            deviceCapability = val;
            return this;
        }

        public Builder geoType(int val){
            this.geoType = val;
            return this;
        }

        public Builder geoCountry(String val){
            geoCountry = val;
            return this;
        }

        public Builder geoRegion(String val){
            geoRegion = val;
            return this;
        }

        public Builder geoCity(String val){
            geoCity = val;
            return this;
        }

        public Builder geoMetro(String val){
            this.geoMetro = val;
            return this;
        }

        public Builder geoZip(String val){
            geoZip = val;
            return this;
        }

        public Builder geoNeighbourhood(String val){
            geoNeighbourhood = val;
            return this;
        }

        public Builder geoStreet(String val){
            this.geoStreet = val;
            return this;
        }

        public Builder geoUsState(String val){
            geoUsState = val;
            return this;
        }

        public Builder geoCountryCode(String val){
            geoCountryCode = val;
            return this;
        }

        public Builder ecoDay(String val){
            ecoDay = val;
            return this;
        }

        public Builder ecoDayOfWeek(String val){
            this.ecoDayOfWeek = val;
            return this;
        }

        public Builder randomString(String val){
            randomString = val;
            return this;
        }

        public Builder appName(String val){
            this.appName = val;
            return this;
        }

        public Builder appPackage(String val){
            appPackage = val;
            return this;
        }

        public Builder appStore(String val){
            appStore = val;
            return this;
        }

        public Builder appType(String val){
            this.appType = val;
            return this;
        }

        public Builder adFormat(String val){
            adFormat = val;
            return this;
        }

    }

    /**
     * Returns the Integer field named by the key, covering all five Integer fields. The result is
     * null when the field was never set on the builder, so a caller that unboxes it to int must
     * check for null first.
     */
    public Integer getIntegerInfo(PublicUserInfoInteger integerInfoKey){
        // Switching on a null enum throws NullPointerException, so the key must not be null; the
        // same holds for the other three getters.
        switch (integerInfoKey){
            case DEVICE_DNT:
                return deviceDnt;
            case DEVICE_JS_SUPPORT:
                return deviceJSSupport;
            case DEVICE_CONNECTION_TYPE:
                return deviceConnectionType;
            case DEVICE_TYPE:
                return deviceType;
            case GEO_TYPE:
                return geoType;
        }
        // Reached by any enum constant that has no case above. It gives null, just as an unset
        // field does, so callers cannot tell the two apart.
        return null;
    }

    /**
     * Only latitude and longitude are float-typed; any other key falls through to null.
     */
    public Float getFloatInfo(PublicUserInfoFloat floatInfoKey){
        switch (floatInfoKey){
            case GEO_LAT:
                return geoLat;
            case GEO_LON:
                return geoLon;
        }
        return null;
    }

    /**
     * Each of the 33 String fields has exactly one case here. Adding a String field needs both a
     * new constant in PublicUserInfoString and a case here, or lookups for it fall through to
     * null.
     */
    public String getStringInfo(PublicUserInfoString stringInfoKey){
        switch (stringInfoKey){
            case DEVICE_CARRIER:
                return deviceCarrier;
            case DEVICE_IP:
                return deviceIp;
            case DEVICE_UA:
                return deviceUA;
            case DEVICE_IPV6:
                return deviceIpv6;
            case DEVICE_DPIDMD5:
                return deviceDpidmd5;
            case DEVICE_DPIDSHA1:
                return deviceDpidsha1;
            case DEVICE_MACMD5:
                return deviceMacmd5;
            case DEVICE_MACSHA1:
                return deviceMacsha1;
            case DEVICE_LANGUAGE:
                return deviceLanguage;
            case DEVICE_MAKE:
                return deviceMake;
            case DEVICE_MODEL:
                return deviceModel;
            case DEVICE_OS:
                return deviceOs;
            case DEVICE_OS_VERSION:
                return deviceOsVersion;
            case DEVICE_FLASH_VERSION:
                return deviceFlashVersion;
            case DEVICE_IFA:
                return deviceIFA;
            case DEVICE_CAPABILITY:
                return deviceCapability;
            case GEO_CITY:
                return geoCity;
            case GEO_COUNTRY:
                return geoCountry;
            case GEO_METRO:
                return geoMetro;
            case GEO_NEIGHBOURHOOD:
                return geoNeighbourhood;
            case GEO_REGION:
                return geoRegion;
            case GEO_STREET:
                return geoStreet;
            case GEO_US_STATE:
                return geoUsState;
            case GEO_COUNTRY_CODE:
                return geoCountryCode;
            case GEO_ZIP:
                return geoZip;
            case ECO_DAY:
                return ecoDay;
            case ECO_DAY_OF_WEEK:
                return ecoDayOfWeek;
            case RANDOM_STRING:
                return randomString;
            case APP_NAME:
                return appName;
            case APP_PACKAGE:
                return appPackage;
            case APP_STORE:
                return appStore;
            case APP_TYPE:
                return appType;
            case AD_FORMAT:
                return adFormat;
        }
        return null;
    }

    /**
     * ecoTime is the one Long field, so ECO_TIME is the only key that can return a non-null value.
     */
    public Long getLongInfo(PublicUserInfoLong longInfoKey){
        switch (longInfoKey){
            case ECO_TIME:
                return ecoTime;
        }
        return null;
    }

    // ////////////////////////////////////////////////////////
    // Database Stuff.
    // ////////////////////////////////////////////////////////

    public static final String TABLE_NAME = "t7";

    /**
     * COL_INFO_KEY is the primary key, so the table holds at most one row per key, with its type
     * and value stored as text in the other two columns.
     */
    public static final String COL_INFO_KEY = "t7c1";
    public static final String COL_INFO_TYPE = "t7c2";
    public static final String COL_INFO_VALUE = "t7c3";

    /**
     * Lists the three columns in the same order CREATE_TABLE defines them, for queries that read
     * whole rows.
     */
    public static final String[] PROJECTION_FULL = new String[]{
            COL_INFO_KEY,
            COL_INFO_TYPE,
            COL_INFO_VALUE
    };

    /**
     * Concatenates to CREATE TABLE t7 (t7c1 TEXT PRIMARY KEY, t7c2 TEXT, t7c3 TEXT); with all
     * three columns TEXT, any numeric value kept here is held as text. Because the statement has
     * no IF NOT EXISTS, running it when the table already exists fails.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME +
            " (" + COL_INFO_KEY + " TEXT PRIMARY KEY, " +
            COL_INFO_TYPE + " TEXT, " + COL_INFO_VALUE + " TEXT);";

    /**
     * IF EXISTS turns dropping a missing table into a no-op instead of an error, so this can run
     * before CREATE_TABLE to rebuild the table from empty.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

}
