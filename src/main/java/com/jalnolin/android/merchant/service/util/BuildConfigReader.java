package com.jalnolin.android.merchant.service.util;

import android.util.Log;

/**
 * Reads fields from the app's build config class at runtime using reflection.
 */
public class BuildConfigReader {

    private static final String LOG_TAG = "d";

    /**
     * Gets the value of a static field in the build config class at runtime using reflection.
     *
     * @param fieldName the name of the field to retrieve
     * @return the value of the field, or <code>null</code> if it could not be retrieved for any reason
     */
    private static Object getBuildConfigField(String fieldName) {
        try{
            // The receiver is null because the field is static.
            return Class.forName("com.jalnolin.android.merchant.BuildConfig").getField(fieldName).get(null);
        }
        catch(ClassNotFoundException | NoSuchFieldException |IllegalAccessException e){
            // Any lookup failure is logged and mapped to null instead of being thrown.
            Log.e(LOG_TAG, "Failure to get Build Config Field "+fieldName+": \n"+Log.getStackTraceString(e));
            return null;
        }
    }

    /**
     * Determines whether or not a test suite is running.
     *
     * @return Whether a test suite is running.
     */
    public static boolean isRunningTestSuite(){
        Boolean isRunningTestSuite = (Boolean) BuildConfigReader.getBuildConfigField("IS_RUNNING_TEST_SUITE");
        // A missing field, or one that is null, counts as not running. A field that is not a
        // Boolean throws ClassCastException in the cast above.
        return isRunningTestSuite == null ? false : isRunningTestSuite.booleanValue();
    }
}
