package com.norbenex.helper;

public class StringHelper {
    public static String truncateText(String t, int maxLength) {
        String output = t;
        if (t.length() <= maxLength) {
            return output;
        } else {
            return output.substring(0, maxLength) + "...";
        }
    }
}
