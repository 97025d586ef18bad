/*
 * Compares two strings for equality, treating two nulls as equal.
 */
package com.jalnolin.android.merchant.service.util;

public class NullSafeStrings {

    public static boolean equalsNullSafe(String one, String two) {
        return (one != null) ? one.equals(two) : two == null;
    }
}
