package com.jalnolin.android.merchant.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holder with no bindings. The view is shown as passed in.
 */
class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)
