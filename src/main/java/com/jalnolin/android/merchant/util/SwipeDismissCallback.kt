/*
 * Handles right-swipe dismissal for RecyclerView rows through ItemTouchHelper: dragging to reorder
 * is off, a finished swipe reports the row's adapter position to the listener, and the row fades
 * as it slides.
 */
package com.jalnolin.android.merchant.util

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class SwipeDismissCallback(private val listener: SwipeListener) : ItemTouchHelper.Callback() {

    interface SwipeListener {
        fun onItemSwiped(position: Int)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // adapterPosition can be RecyclerView.NO_POSITION (-1) when the holder is no longer bound;
        // the listener receives it unchanged.
        listener.onItemSwiped(viewHolder.adapterPosition)
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        // Drag flags of 0 allow no dragging, and only rightward swipes are enabled.
        return makeMovementFlags(0, (ItemTouchHelper.RIGHT))
    }

    override fun onMove(recyclerView: RecyclerView,
                        viewHolder: RecyclerView.ViewHolder,
                        target: RecyclerView.ViewHolder): Boolean {
        return false
    }

    override fun onChildDraw(c: Canvas,
                             recyclerView: RecyclerView,
                             viewHolder: RecyclerView.ViewHolder,
                             dX: Float,
                             dY: Float,
                             actionState: Int,
                             isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        // The row fades in proportion to how far it has slid: a 400 px wide row at dX 100 gets
        // alpha 0.75, and 0 at dX 400.
        val alpha = 1 - (dX / viewHolder.itemView.width)
        viewHolder.itemView.alpha = alpha
    }
}
