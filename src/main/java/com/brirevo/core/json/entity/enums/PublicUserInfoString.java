/*
 * Declares thirty-three constants keying string-valued user info, grouped by prefix into DEVICE_,
 * GEO_ and ECO_ blocks followed by a mixed tail; appending new constants at the end leaves
 * existing ordinals unchanged.
 */
package com.brirevo.core.json.entity.enums;

public enum PublicUserInfoString {

    DEVICE_IP,
    DEVICE_UA,
    DEVICE_IPV6,
    DEVICE_DPIDMD5,
    DEVICE_DPIDSHA1,
    DEVICE_MACSHA1,
    DEVICE_MACMD5,
    DEVICE_LANGUAGE,
    DEVICE_MAKE,
    DEVICE_MODEL,
    DEVICE_CAPABILITY,
    DEVICE_IFA,
    DEVICE_OS_VERSION,
    DEVICE_OS,
    DEVICE_FLASH_VERSION,

    GEO_CITY,
    GEO_COUNTRY,
    GEO_METRO,
    GEO_NEIGHBOURHOOD,
    GEO_REGION,
    GEO_STREET,
    GEO_US_STATE,
    GEO_ZIP,

    ECO_DAY,
    ECO_DAY_OF_WEEK,

    GEO_COUNTRY_CODE,
    RANDOM_STRING,
    APP_NAME,
    APP_PACKAGE,
    APP_STORE,
    AD_FORMAT,
    APP_TYPE,
    DEVICE_CARRIER,

}
