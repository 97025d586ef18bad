/*
 * Asks the package manager which package handles the home intent and which one installed this app.
 */
package com.jalnolin.android.merchant.curbside.util

import android.content.Context
import android.content.Intent

fun getHomePackageName(context: Context): String? {
  val intent = Intent(Intent.ACTION_MAIN)
  intent.addCategory(Intent.CATEGORY_HOME)

  val res = context.packageManager.resolveActivity(intent, 0)

  return res?.activityInfo?.packageName
}

fun getInstallerPackageName(appContext: Context): String? {
  return try {
    // An IllegalArgumentException from the package manager becomes null.
    return appContext.packageManager.getInstallerPackageName(appContext.packageName)
  } catch (iae: IllegalArgumentException) {
    null
  }
}

fun isPlayStoreInstall(appContext: Context): Boolean {
  // Substring match on the installer name; a null installer yields false.
  return getInstallerPackageName(appContext)?.contains("com.android.vending") == true
}
