/*
 * Formats a double to a fixed number of decimals; an accur of zero or less returns null.
 */
package com.brirevo.core.util;

public class DecimalFormatter {

    public static String formatToDecimals(double num, int accur) {
        String formatedDouble = null;
        if (accur > 0) {
            // Uses the default locale, so the separator may be a comma; e.g. 3.14159 with accur 2
            // gives "3.14".
            formatedDouble = String.format("%." + accur + "f", num);
        }
        return formatedDouble;
    }

}
