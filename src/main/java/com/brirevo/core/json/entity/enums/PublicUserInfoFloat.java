/*
 * Declares two constants keying float-valued user info, GEO_LAT and GEO_LON.
 */
package com.brirevo.core.json.entity.enums;

public enum PublicUserInfoFloat {

    GEO_LAT,
    GEO_LON,

}
