/*
 * Holds a row view for a RecyclerView without binding any data to it.
 */
package com.jalnolin.android.merchant.printer

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder(placeholderItemView: View) : RecyclerView.ViewHolder(placeholderItemView)
