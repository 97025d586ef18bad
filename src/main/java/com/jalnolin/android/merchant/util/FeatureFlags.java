package com.jalnolin.android.merchant.util;

/**
 * isAlwaysOn returns a constant true, so isAnyEnabled is always true as well.
 */
public class FeatureFlags {
    public static boolean isAnyEnabled() {
        return isAlwaysOn() || isAlwaysOff();
    }

    public static boolean isAlwaysOn() {
        return true;
    }

    public static boolean isAlwaysOff() {
        return false;
    }
}
