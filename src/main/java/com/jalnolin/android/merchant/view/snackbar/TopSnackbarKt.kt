/*
 * Shortcuts that resolve a string resource through the receiver's resources and show a top bar
 * over the given view. The bar has no tap listener and no tap-to-dismiss.
 */
package com.jalnolin.android.merchant.view.snackbar

import android.app.Activity
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun Fragment.showTopSnackbar(
    view: View,
    @StringRes res: Int,
    displayDuration: Long
) = TopSnackbar.make(view, resources.getString(res), false, null, displayDuration)?.show()

fun Activity.showTopSnackbar(
    view: View,
    @StringRes res: Int,
    displayDuration: Long
) = TopSnackbar.make(view, resources.getString(res), false, null, displayDuration)?.show()
