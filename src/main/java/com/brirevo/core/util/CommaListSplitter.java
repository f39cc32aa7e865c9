/*
 * Splits a comma list without trimming; null or empty input yields an empty array.
 */
package com.brirevo.core.util;

public class CommaListSplitter {

    public static String[] splitCommaList(String commaList) {
        if (commaList == null || commaList.isEmpty()) {
            return new String[0];
        }
        // String.split drops trailing empty strings: "a,,b," gives ["a","","b"].
        return commaList.split(",");
    }

}
