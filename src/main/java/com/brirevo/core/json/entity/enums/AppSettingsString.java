/*
 * Declares five constants identifying string-valued settings; their order defines their ordinals.
 */
package com.brirevo.core.json.entity.enums;

public enum AppSettingsString {

    TARGET_STATISTICS_URL,
    DEFAULT_TOKEN,
    TINY_URL_HOST,
    DCHOOSER_HOST,
    VAST_TAG_URL,

}
