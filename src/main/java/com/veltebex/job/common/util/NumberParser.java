package com.veltebex.job.common.util;

/**
 * Parses numbers from text, giving the default when the text is null or not a number.
 */
public class NumberParser {

    public static int parseInt(String s, int defValue) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static long parseLong(String s, long defValue) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public static double parseDouble(String s, double defValue) {
        if (s == null) return defValue;
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
