/*
 * View holder base that exposes the item view as the extensions' container, so synthetic view
 * lookups in subclasses resolve inside that item.
 */
package com.jalnolin.android.merchant.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer

abstract class BaseViewHolder(itemView: View)
    : RecyclerView.ViewHolder(itemView), LayoutContainer {

    override val containerView: View
        get() = itemView
}
