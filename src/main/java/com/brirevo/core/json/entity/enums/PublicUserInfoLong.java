/*
 * Declares one constant, ECO_TIME, keying a long-valued user info field.
 */
package com.brirevo.core.json.entity.enums;

public enum PublicUserInfoLong {

    ECO_TIME,
}
