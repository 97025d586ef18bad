/*
 * Callback reporting the clicked view and its list position.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.view.View

interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
}
