/*
 * Holds the application settings, filled either by Gson from the JSON keys named in
 * @SerializedName or by the nested Builder, whose build copies every field into a new instance.
 * Callers read values by kind through four typed getters keyed by enums, each a switch that
 * returns null for unset fields or unmatched keys. After construction only the string settings,
 * the backend host array and the server time delta can change. The static constants describe a
 * three-column table with a TEXT primary key for storing settings as text.
 */
package com.brirevo.core.json.entity;

import com.brirevo.core.json.entity.enums.AppSettingBoolean;
import com.brirevo.core.json.entity.enums.AppSettingsInteger;
import com.brirevo.core.json.entity.enums.AppSettingsString;
import com.brirevo.core.json.entity.enums.AppSettingsStringArray;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class AppSettings {
    /**
     * Read by getIntegerSetting with LOGIN_RECONNECT_TIMEOUT_SUCCESS; like every boxed field here,
     * it stays null when the JSON omits its key.
     */
    @SerializedName("login_reconnect_timeout_success")
    private Integer loginReconnectTimeoutSuccess;
    @SerializedName("login_reconnect_timeout_failure")
    private Integer loginReconnectTimeoutFailure;
    @SerializedName("login_max_reconnect_failures_count")
    private Integer loginMaxReconnectFailuresCount;
    /**
     * Boxed, so a missing cache_ads_on_wifi_only key stays null instead of defaulting to false;
     * read through getBooleanSetting.
     */
    @SerializedName("cache_ads_on_wifi_only")
    private Boolean cacheAdsOnWifiOnly;
    @SerializedName("cache_ads_count_per_transaction")
    private Integer amountCachedAdsPerTransaction;
    /**
     * A JSON array of strings. It is the only value reachable through getStringArraySetting and
     * the only one toString prints.
     */
    @SerializedName("app_host_url_list")
    private String[] backendHosts;
    /**
     * The String fields from here through dChooserHost can be overwritten after construction
     * through setStringSetting.
     */
    @SerializedName("target_statistics_url")
    private String targetStatisticsUrl;
    @SerializedName("tiny_url_host")
    private String tinyUrlHost;
    @SerializedName("dropbox_chooser_host")
    private String dChooserHost;
    @SerializedName("prefer_media_file_orientation")
    private Boolean preferMediaFileOrientation;
    @SerializedName("debug_mode")
    private Integer debugMode;

    /**
     * These three are read through getIntegerSetting with FREQUENCY_DISPLAY_AD, CHEAT_FREQUENCY_AD
     * and AD_CACHE_CATEGORIES respectively.
     */
    @SerializedName("frequency_display_ad")
    private Integer frequencyDisplayAd;
    @SerializedName("cheat_frequency_ad")
    private Integer cheatFrequencyAd;
    @SerializedName("ad_cache_categories")
    private Integer adCacheCategories;

    @SerializedName("frequency_validate_invoker")
    private Integer frequencyValidateInvoker;

    /**
     * Can be replaced after construction through setStringSetting with DEFAULT_TOKEN.
     */
    @SerializedName("default_token")
    private String defaultToken;
    @SerializedName("app_error_validation")
    private Boolean appErrorValidation;
    @SerializedName("offline_tracking")
    private Boolean offlineTracking;

    /**
     * No setter in this class changes these Boolean fields, so they keep the values Gson or the
     * builder supplied.
     */
    @SerializedName("vast_close_after_show_onload")
    private Boolean vastCloseAfterShowOnLoad;

    @SerializedName("vast_close_after_show_midroll")
    private Boolean vastCloseAfterShowMidroll;

    @SerializedName("close_button_show_time")
    private Integer closeButtonShowTime;
    @SerializedName("show_ad_on_start")
    private Boolean showAdOnStart;
    @SerializedName("show_ad_on_video_play")
    private Boolean showAdOnVideoPlay;

    @SerializedName("dropbox_view_feature")
    private Boolean dropboxViewFeature;

    @SerializedName("share_link_feature")
    private Boolean shareLinkFeature;

    private Integer serverTimeDelta = null;

    /**
     * The timeouts from here to adVideoBufferingTimeout are read through getIntegerSetting and
     * cannot be changed after construction.
     */
    @SerializedName("healthcheck_timeout")
    private Integer healthCheckTimeout;

    @SerializedName("channel_timeout")
    private Integer channelTimeout;

    @SerializedName("login_timeout")
    private Integer loginTimeout;

    @SerializedName("validate_timeout")
    private Integer validateTimeout;

    @SerializedName("getad_timeout")
    private Integer getAdTimeout;

    @SerializedName("tinyurl_timeout")
    private Integer tinyUrlTimeout;

    @SerializedName("dchooser_timeout")
    private Integer dChooserTimeout;
    
    @SerializedName("ad_video_buffering_timeout")
    private Integer adVideoBufferingTimeout;

    /**
     * Can be replaced after construction through setStringSetting with VAST_TAG_URL.
     */
    @SerializedName("vast_tag_url")
    private String vastTagUrl;

    // constant strings for database operations
    public static final String TABLE_NAME = "t2";
    /**
     * Each column name is the table name plus a suffix, so this evaluates to "t2c1", and the next
     * two to "t2c2" and "t2c3".
     */
    public static final String COL_SETTING_KEY = TABLE_NAME + "c1";
    public static final String COL_SETTING_TYPE = TABLE_NAME + "c2";
    public static final String COL_SETTING_VALUE = TABLE_NAME + "c3";

    /**
     * Lists all three columns in key, type, value order, for queries that need every column.
     */
    public static final String[] PROJECTION_FULL = { COL_SETTING_KEY,
            COL_SETTING_TYPE, COL_SETTING_VALUE };

    /**
     * Evaluates to "CREATE TABLE t2 (t2c1 TEXT PRIMARY KEY, t2c2 TEXT, t2c3 TEXT);". The primary
     * key allows one row per key, and every value is stored as text whatever its Java type.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME
            + " (" + COL_SETTING_KEY + " TEXT PRIMARY KEY, "
            + COL_SETTING_TYPE + " TEXT, " + COL_SETTING_VALUE + " TEXT);";

    /**
     * IF EXISTS lets the drop run even on a database where the table was never created.
     */
    public static final String DROP_TABLE = "DROP TABLE IF EXISTS "
            + TABLE_NAME;

    private static final String TAG = AppSettings.class.getName();

    /**
     * Mutable staging object that mirrors every field of AppSettings. Fields never set stay null,
     * and build can be called repeatedly, each call producing a new instance from the current
     * values.
     */
    public static class Builder {
        private Integer loginReconnectTimeoutSuccess;
        private Integer loginReconnectTimeoutFailure;
        private Integer loginMaxReconnectFailuresCount;
        private Boolean cacheAdsOnWifiOnly;
        private Integer amountCachedAdsPerTransaction;
        private String[] backendHosts;

        private String targetStatisticsUrl;
        private String tinyUrlHost;
        private String dChooserHost;
        private Boolean preferMediaFileOrientation;
        private Integer debugMode;

        private Integer frequencyDisplayAd;
        private Integer cheatFrequencyAd;
        private Integer adCacheCategories;

        private Integer frequencyValidateInvoker;

        private String defaultToken;
        private Boolean appErrorValidation;
        private Boolean offlineTracking;

        private Boolean vastCloseAfterShowOnLoad;
        private Boolean vastCloseAfterShowMidroll;
        private Integer closeButtonShowTime;
        private Boolean showAdOnStart;
        private Boolean showAdOnVideoPlay;
        private Boolean dropboxViewFeature;
        private Boolean shareLinkFeature;

        private Integer serverTimeDelta = null;

        private Integer healthCheckTimeout;

        private Integer channelTimeout;

        private Integer loginTimeout;

        private Integer validateTimeout;

        private Integer getAdTimeout;

        private Integer tinyUrlTimeout;

        private Integer dChooserTimeout;
        
        private Integer adVideoBufferingTimeout;

        private String vastTagUrl;

        /**
         * The first five setters take primitives, so they cannot reset a value to null. The later
         * setters take reference types and accept null.
         */
        public Builder loginReconnectTimeoutSuccess(int val) {
            loginReconnectTimeoutSuccess = val;
            return this;
        }

        public Builder loginReconnectTimeoutFailure(int val) {
            loginReconnectTimeoutFailure = val;
            return this;
        }

        public Builder loginMaxReconnectFailuresCount(int val) {
            loginMaxReconnectFailuresCount = val;
            return this;
        }

        public Builder cacheAdsOnWifiOnly(boolean val) {
            cacheAdsOnWifiOnly = val;
            return this;
        }

        public Builder amountCachedAdsPerTransaction(int val) {
            amountCachedAdsPerTransaction = val;
            return this;
        }

        /**
         * Stores the caller's array reference as is, so later edits to that array show up in the
         * builder and in every AppSettings built from it.
         */
        public Builder backendHosts(String[] val) {
            backendHosts = val;
            return this;
        }

        public Builder targetStatisticsUrl(String val) {
            targetStatisticsUrl = val;
            return this;
        }

        public Builder tinyUrlHost(String val) {
            tinyUrlHost = val;
            return this;
        }

        public Builder dChooserHost(String val) {
            dChooserHost = val;
            return this;
        }

        public Builder preferMediaFileOrientation(Boolean val) {
            preferMediaFileOrientation = val;
            return this;
        }

        public Builder debugMode(Integer val) {
            debugMode = val;
            return this;
        }

        public Builder frequencyDisplayAd(Integer val) {
            frequencyDisplayAd = val;
            return this;
        }

        public Builder cheatFrequencyAd(Integer val) {
            cheatFrequencyAd = val;
            return this;
        }

        public Builder adCacheCategories(Integer val) {
            adCacheCategories = val;
            return this;
        }

        public Builder frequencyValidateInvoker(Integer val) {
            frequencyValidateInvoker = val;
            return this;
        }

        public Builder defaultToken(String val) {
            defaultToken = val;
            return this;
        }

        public Builder appErrorValidation(Boolean val) {
            appErrorValidation = val;
            return this;
        }

        public Builder offlineTracking(Boolean val) {
            offlineTracking = val;
            return this;
        }

        public Builder vastCloseAfterShowOnLoad(Boolean val) {
            vastCloseAfterShowOnLoad = val;
            return this;
        }

        public Builder vastCloseAfterShowMidroll(Boolean val) {
            vastCloseAfterShowMidroll = val;
            return this;
        }

        public Builder closeButtonShowTime(Integer val) {
            closeButtonShowTime = val;
            return this;
        }

        public Builder showAdOnStart(Boolean val) {
            showAdOnStart = val;
            return this;
        }

        public Builder showAdOnVideoPlay(Boolean val) {
            showAdOnVideoPlay = val;
            return this;
        }

        public Builder dropboxViewFeature(Boolean val) {
            dropboxViewFeature = val;
            return this;
        }

        public Builder shareLinkFeature(Boolean val) {
            shareLinkFeature = val;
            return this;
        }

        /**
         * Unlike the other integers, this value can also be changed after build, through
         * setIntegerSetting.
         */
        public Builder serverTimeDelta(Integer val) {
            serverTimeDelta = val;
            return this;
        }

        public Builder healthCheckTimeout(Integer val) {
            healthCheckTimeout = val;
            return this;
        }

        public Builder channelTimeout(Integer val) {
            channelTimeout = val;
            return this;
        }

        public Builder loginTimeout(Integer val) {
            loginTimeout = val;
            return this;
        }

        public Builder validateTimeout(Integer val) {
            validateTimeout = val;
            return this;
        }

        public Builder getAdTimeout(Integer val) {
            getAdTimeout = val;
            return this;
        }

        public Builder tinyUrlTimeout(Integer val) {
            tinyUrlTimeout = val;
            return this;
        }

        public Builder dChooserTimeout(Integer val) {
            dChooserTimeout = val;
            return this;
        }
        
        public Builder adVideoBufferingTimeout(Integer val) {
            adVideoBufferingTimeout = val;
            return this;
        }
        
        public Builder vastTagUrl(String val) {
            vastTagUrl = val;
            return this;
        }

        /**
         * Each call constructs a fresh AppSettings, but that instance shares the builder's array
         * reference.
         */
        public AppSettings build() {
            return new AppSettings(this);
        }

    }

    /**
     * Reachable only from Builder.build in this code. It copies each builder field one to one, and
     * the backend host array is shared rather than copied.
     */
    private AppSettings(Builder builder) {
        loginReconnectTimeoutSuccess = builder.loginReconnectTimeoutSuccess;
        loginReconnectTimeoutFailure = builder.loginReconnectTimeoutFailure;
        loginMaxReconnectFailuresCount = builder.loginMaxReconnectFailuresCount;
        cacheAdsOnWifiOnly = builder.cacheAdsOnWifiOnly;
        amountCachedAdsPerTransaction = builder.amountCachedAdsPerTransaction;
        backendHosts = builder.backendHosts;
        targetStatisticsUrl = builder.targetStatisticsUrl;
        tinyUrlHost = builder.tinyUrlHost;
        dChooserHost = builder.dChooserHost;
        preferMediaFileOrientation = builder.preferMediaFileOrientation;
        debugMode = builder.debugMode;
        frequencyDisplayAd = builder.frequencyDisplayAd;
        cheatFrequencyAd = builder.cheatFrequencyAd;
        adCacheCategories = builder.adCacheCategories;
        frequencyValidateInvoker = builder.frequencyValidateInvoker;
        defaultToken = builder.defaultToken;
        appErrorValidation = builder.appErrorValidation;
        offlineTracking = builder.offlineTracking;
        vastCloseAfterShowOnLoad = builder.vastCloseAfterShowOnLoad;
        vastCloseAfterShowMidroll = builder.vastCloseAfterShowMidroll;
        closeButtonShowTime = builder.closeButtonShowTime;

        showAdOnStart = builder.showAdOnStart;
        showAdOnVideoPlay = builder.showAdOnVideoPlay;

        dropboxViewFeature = builder.dropboxViewFeature;

        shareLinkFeature = builder.shareLinkFeature;

        serverTimeDelta = builder.serverTimeDelta;

        healthCheckTimeout = builder.healthCheckTimeout;

        channelTimeout = builder.channelTimeout;

        loginTimeout = builder.loginTimeout;

        validateTimeout = builder.validateTimeout;

        getAdTimeout = builder.getAdTimeout;

        tinyUrlTimeout = builder.tinyUrlTimeout;

        dChooserTimeout = builder.dChooserTimeout;

        adVideoBufferingTimeout = builder.adVideoBufferingTimeout;
        
        vastTagUrl = builder.vastTagUrl;

    }

    @Override
    public String toString() {
        // Prints only the backend hosts: {"a", "b"} gives "[a, b]" and a null array gives "null".
        // No other setting appears.
        return Arrays.toString(backendHosts);
    }

    /**
     * Maps an enum key to its field through a switch. A null key throws NullPointerException, and
     * a key with no case, or a field never set, returns null, so callers must check for null
     * before unboxing.
     */
    public Integer getIntegerSetting(AppSettingsInteger val) {
        Integer result = null;
        switch (val) {
        case LOGIN_RECONNECT_TIMEOUT_SUCCESS: {
            result = loginReconnectTimeoutSuccess;
            break;
        }
        case LOGIN_RECONNECT_TIMEOUT_FAILURE: {
            result = loginReconnectTimeoutFailure;
            break;
        }
        case LOGIN_MAX_RECONNECT_FAILURES_COUNT: {
            result = loginMaxReconnectFailuresCount;
            break;
        }
        case AMOUNT_CACHED_ADS_PER_TRANSACTION: {
            result = amountCachedAdsPerTransaction;
            break;
        }
        case DEBUG_MODE: {
            result = debugMode;
            break;
        }
        case FREQUENCY_DISPLAY_AD: {
            result = frequencyDisplayAd;
            break;
        }
        case CHEAT_FREQUENCY_AD: {
            result = cheatFrequencyAd;
            break;
        }
        case AD_CACHE_CATEGORIES: {
            result = adCacheCategories;
            break;
        }
        case FREQUENCY_VALIDATE_INVOKER: {
            result = frequencyValidateInvoker;
            break;
        }
        case CLOSE_BUTTON_SHOW_TIME: {
            result = closeButtonShowTime;
            break;
        }
        // The one integer here that may differ from what Gson or the builder supplied, since
        // setIntegerSetting can overwrite it.
        case SERVER_TIME_DELTA: {
            result = serverTimeDelta;
            break;
        }
        case HEALTH_CHECK_TIMEOUT: {
            result = healthCheckTimeout;
            break;
        }
        case CHANNEL_TIMEOUT: {
            result = channelTimeout;
            break;
        }
        case LOGIN_TIMEOUT: {
            result = loginTimeout;
            break;
        }
        case VALIDATE_TIMEOUT: {
            result = validateTimeout;
            break;
        }
        case GETAD_TIMEOUT: {
            result = getAdTimeout;
            break;
        }
        case TINY_URL_TIMEOUT: {
            result = tinyUrlTimeout;
            break;
        }
        case DCHOOSER_TIMEOUT: {
            result = dChooserTimeout;
            break;
        }
        case AD_VIDEO_BUFFERING_TIMEOUT: {
            result = adVideoBufferingTimeout;
            break;
        }
        }

        return result;

    }

    /**
     * Same pattern as getIntegerSetting: null comes back for an unset field or an unmatched key,
     * so unboxing the result straight to boolean can throw.
     */
    public Boolean getBooleanSetting(AppSettingBoolean val) {

        Boolean result = null;
        switch (val) {
        case CACHE_ADS_ON_WIFI_ONLY: {
            result = cacheAdsOnWifiOnly;
            break;
        }

        case PREFER_MEDIA_FILE_ORIENTATION: {
            result = preferMediaFileOrientation;
            break;
        }
        case APP_ERROR_VALIDATION: {
            result = appErrorValidation;
            break;
        }
        case OFFLINE_TRACKING: {
            result = offlineTracking;
            break;
        }
        case VAST_CLOSE_AFTER_SHOW_ONLOAD: {
            result = vastCloseAfterShowOnLoad;
            break;
        }
        case VAST_CLOSE_AFTER_SHOW_MIDROLL: {
            result = vastCloseAfterShowMidroll;
            break;
        }
        case SHOW_AD_ON_START: {
            result = showAdOnStart;
            break;
        }
        case SHOW_AD_ON_VIDEO_PLAY: {
            result = showAdOnVideoPlay;
            break;
        }
        case DROPBOX_VIEW_FEATURE: {
            result = dropboxViewFeature;
            break;
        }
        case SHARE_LINK_FEATURE: {
            result = shareLinkFeature;
            break;
        }

        }
        return result;

    }

    /**
     * Returns the matching field, or null when the field is unset or the key has no case.
     */
    public String getStringSetting(AppSettingsString val) {
        String result = null;
        switch (val) {
        case TARGET_STATISTICS_URL: {
            result = targetStatisticsUrl;
            break;
        }
        case TINY_URL_HOST: {
            result = tinyUrlHost;
            break;
        }
        case DCHOOSER_HOST: {
            result = dChooserHost;
            break;
        }
        case DEFAULT_TOKEN: {
            result = defaultToken;
            break;
        }
        case VAST_TAG_URL: {
            result = vastTagUrl;
            break;
        }
        }
        return result;
    }

    /**
     * Overwrites one string field in place. It handles the same keys as getStringSetting, so a
     * value set here is read back there, and a null value clears the field.
     */
    public void setStringSetting(AppSettingsString val, String value) {
        switch (val) {
        case TARGET_STATISTICS_URL: {
            targetStatisticsUrl = value;
            break;
        }
        case TINY_URL_HOST: {
            tinyUrlHost = value;
            break;
        }
        case DCHOOSER_HOST: {
            dChooserHost = value;
            break;
        }
        case DEFAULT_TOKEN: {
            defaultToken = value;
            break;
        }
        case VAST_TAG_URL: {
            vastTagUrl = value;
            break;
        }
        }
    }

    /**
     * Only BACKEND_HOSTS has a case. The returned array is the stored reference, so editing it
     * changes this object.
     */
    public String[] getStringArraySetting(AppSettingsStringArray val) {
        String[] result = null;
        switch (val) {
        case BACKEND_HOSTS: {
            result = backendHosts;
            break;
        }
        }
        return result;
    }

    /**
     * Replaces the stored array reference without copying it; only BACKEND_HOSTS has a case.
     */
    public void setStringArraySetting(AppSettingsStringArray val, String[] value) {
        switch (val) {
        case BACKEND_HOSTS: {
            backendHosts = value;
            break;
        }
        }

    }

    /**
     * Only SERVER_TIME_DELTA is writable. Any other key matches no case and leaves every field
     * unchanged.
     */
    public void setIntegerSetting(AppSettingsInteger integerSettingKey,
            Integer value) {
        switch (integerSettingKey) {
        case SERVER_TIME_DELTA: {
            serverTimeDelta = value;
            break;
        }
        }

    }

}
