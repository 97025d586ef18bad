package com.jalnolin.android.merchant.view

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R

class HeaderViewHolder(view: View, titleText: String) : RecyclerView.ViewHolder(view) {
    init {
        // The title is set only once, at construction, and rebinding never changes it.
        view.findViewById<TextView>(R.id.headerTitleTv).text = titleText
    }
}
