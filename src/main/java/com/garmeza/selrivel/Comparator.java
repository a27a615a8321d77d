/*
 * Tests two strings for equality and returns an int flag, which callers compare against 1.
 */
package com.garmeza.selrivel;

public class Comparator {

    /**
     * Returns 1 when the strings are equal (two nulls are equal), else 0.
     */
    public static int compare(String a, String b) {
        if (a == null) {
            return (b == null) ? 1 : 0;
        }

        return a.equals(b) ? 1 : 0;
    }
}
