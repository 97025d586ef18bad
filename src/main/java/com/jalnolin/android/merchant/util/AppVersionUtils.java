/*
 * Builds version strings from the app's own PackageInfo. One is a short label of the form "name
 * (code)"; the other is a user agent that adds the device model, the Android release and the
 * current locale. Both methods read the same two fields and fall back the same way when the lookup
 * fails.
 */
package com.jalnolin.android.merchant.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jalnolin.android.merchant.curbside.util.LocaleUtils;

public class AppVersionUtils {

    public static String getVersionLabel(Context context) {
        String versionName = "";
        int versionCode = 0;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException pe) {
            pe.printStackTrace();
        }
        return versionName + " (" + versionCode + ")";
    }

    public static String getUserAgent(Context context) {
        String versionName = "";
        int versionCode = 0;

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException pe) {
            pe.printStackTrace();
        }
        // Example: version name 4.1 and code 52 give "MerchantAndroid 4.1 rv:52" followed by the
        // device details in parentheses.
        return "MerchantAndroid " + versionName + " rv:" + versionCode + " (device_model:" + Build.MODEL + "; system_os:Android; system_version:" + Build.VERSION.RELEASE + "; " + LocaleUtils.getCurrentLocale().toString() + ")";
    }
}
