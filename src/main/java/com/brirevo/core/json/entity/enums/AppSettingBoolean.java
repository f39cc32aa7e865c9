/*
 * Declares ten constants naming boolean app settings; inserting or reordering them changes the
 * ordinal() values of later constants.
 */
package com.brirevo.core.json.entity.enums;

public enum AppSettingBoolean {


    CACHE_ADS_ON_WIFI_ONLY,
    PREFER_MEDIA_FILE_ORIENTATION,
    APP_ERROR_VALIDATION,
    OFFLINE_TRACKING,
    VAST_CLOSE_AFTER_SHOW_ONLOAD,
    VAST_CLOSE_AFTER_SHOW_MIDROLL,

    SHOW_AD_ON_START,
    SHOW_AD_ON_VIDEO_PLAY,
    DROPBOX_VIEW_FEATURE,
    SHARE_LINK_FEATURE,






}
