/*
 * Declares a single constant, BACKEND_HOSTS, keying a string-array setting.
 */
package com.brirevo.core.json.entity.enums;

public enum AppSettingsStringArray {


    BACKEND_HOSTS,

}
