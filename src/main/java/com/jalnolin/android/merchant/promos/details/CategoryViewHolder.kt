/*
 * A base for category rows: it finds the icon, title, select-all button, date range and nested
 * item list views, then has each subclass configure them in setupViews during construction.
 * applyPadding sets the row's insets on each bind.
 */
package com.jalnolin.android.merchant.promos.details

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

abstract class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    protected val iconView: ImageView = view.findViewById(R.id.categoryIconIv)
    protected val titleView: TextView = view.findViewById(R.id.categoryTitleTv)
    protected val selectAllButton: ProgressIndicatorButton = view.findViewById(R.id.selectAllButton)
    protected val dateRangeView: TextView = view.findViewById(R.id.categoryDateRangeTv)
    protected val itemsRecyclerView: RecyclerView = view.findViewById(R.id.productItemsRecyclerView)
    private val contentPadding = itemView.resources.getDimensionPixelSize(R.dimen.content_large_padding)
    private val dividerWidth = itemView.resources.getDimensionPixelSize(R.dimen.column_divider_width)

    /**
     * Initializers and init blocks run in declaration order, so the views above are already
     * assigned when setupViews runs, but subclass properties are not yet initialized at that
     * point.
     */
    init {
        setupViews()
    }

    protected abstract fun setupViews()

    protected fun applyPadding(zeroTopPadding: Boolean) {
        val paddingTop = if (zeroTopPadding) 0 else contentPadding
        itemView.setPadding(dividerWidth, paddingTop, dividerWidth, itemView.paddingBottom)
    }
}
