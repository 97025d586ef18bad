package com.jalnolin.android.merchant.view

import android.content.Context
import android.view.View
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.getBorderedBackground

/**
 * Base object for an IssueItemGroup.
 * It holds a collection of [IssueItemView] and gives them backgrounds depending on their position and the number of items.
 */
open class IssueItemGroup(protected val context: Context) {
    private val itemViews = mutableListOf<IssueItemView>()

    /**
     * Subclasses add their views through this list, and applyBackgrounds styles whatever it holds.
     */
    protected val items: MutableList<IssueItemView> get() = itemViews

    protected val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.rounded_corner_radius).toFloat()

    private val middleDrawable by lazy {
        context.getBorderedBackground(10, 0.0f, 0.0f, 0.0f, 0.0f)
    }

    private val topDrawable by lazy {
        context.getBorderedBackground(8, cornerRadius, cornerRadius, 0.0f, 0.0f)
    }

    private val bottomDrawable by lazy {
        context.getBorderedBackground(2, 0.0f, 0.0f, cornerRadius, cornerRadius)
    }

    private val singleDrawable by lazy {
        context.getBorderedBackground(0, cornerRadius, cornerRadius, cornerRadius, cornerRadius)
    }

    /**
     * Backgrounds depend on position. For 3 items you get top, middle and bottom. A single item
     * gets singleDrawable. An empty list is a no-op.
     */
    fun applyBackgrounds(): List<View> {
        itemViews.forEachIndexed { index, itemView ->
            val background = if (itemViews.size > 1) {
                when (index) {
                    0 -> {
                        // Only the last item and a lone item hide their divider.
                        itemView.setDividerVisible(true)
                        topDrawable
                    }
                    itemViews.size - 1 -> {
                        itemView.setDividerVisible(false)
                        bottomDrawable
                    }
                    else -> {
                        itemView.setDividerVisible(true)
                        middleDrawable
                    }
                }
            } else {
                itemView.setDividerVisible(false)
                singleDrawable
            }
            itemView.setItemBackground(background)
        }

        // Returns the backing list itself, not a copy.
        return itemViews
    }

    /**
     * The new view is not added to items, so the caller must add it before applyBackgrounds.
     */
    fun createItemView() = IssueItemView(context)
}
