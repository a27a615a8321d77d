/*
 * Static helpers for empty-text checks, integer parsing, upper-casing, the current time in
 * milliseconds and logging through Codename One's Log.
 */
package com.garmeza.selrivel;

import com.codename1.io.Log;

public class Utilities {

    /**
     * True for null or empty text; with isTrimmed, text of white space only is empty too.
     */
    public static boolean isStringEmpty(String s, boolean isTrimmed) {
        return (s == null) || ((isTrimmed ? s.trim() : s).length() == 0);
    }

    public static int stringToInteger(String s, int defaultValue) {
        try {
            // Trims first, so " 12 " gives 12. Null, empty text or text like "1x" throws here and
            // returns defaultValue.
            return Integer.parseInt(s.trim());
        }
        catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean isIntegerPositive(int value) {
        return value > 0;
    }

    public static long getNowDateLong() {
        return System.currentTimeMillis();
    }

    public static String stringToUpperCase(String s) {
        // Null passes through as null instead of throwing.
        return (s == null) ? null : s.toUpperCase();
    }

    public static void log(String text) {
        Log.p(text);
    }
}
