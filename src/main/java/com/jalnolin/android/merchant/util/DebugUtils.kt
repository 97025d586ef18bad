/*
 * Reads BuildConfig.DEBUG by class name through reflection on each call, so this code has no
 * compile-time link to that class.
 */
package com.jalnolin.android.merchant.util

/**
 * Tells a debug build from a release one.
 */
object DebugUtils {

    /**
     * The build's BuildConfig.DEBUG flag; false when the build has no BuildConfig.
     */
    @JvmStatic
    fun isDebug(): Boolean = try {
        Class.forName("com.jalnolin.android.merchant.BuildConfig").getField("DEBUG").getBoolean(null)
    } catch (e: ReflectiveOperationException) {
        false
    }
}
