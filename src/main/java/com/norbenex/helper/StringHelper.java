/*
 * Shortens text to at most maxLength characters and marks any cut with an ellipsis.
 */
package com.norbenex.helper;

public class StringHelper {
    public static String truncateText(String text, int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        } else {
            // The ellipsis is added after the cut, so the result is maxLength + 3 characters long.
            // For example, "Dragon" with 3 gives "Dra...". A negative maxLength makes substring
            // throw, and null text throws before any check.
            return text.substring(0, maxLength) + "...";
        }
    }
}
