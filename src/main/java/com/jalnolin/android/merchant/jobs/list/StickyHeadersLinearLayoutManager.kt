/*
 * The list hands in the adapter positions of its header rows through updateHeaderPositions, and
 * this class keeps them sorted. Once attached to a window, an ItemDecoration draws on top of the
 * rows after they are drawn. On each pass it finds the last header at or before the first visible
 * row. It creates and binds that header's ViewHolder straight from the adapter, outside the
 * RecyclerView, and caches it by position. Any adapter change, new header list or detach drops the
 * cached holder, so it is rebuilt on the next draw. Nothing is drawn until both attachAdapter and
 * updateHeaderPositions have been called.
 */
package com.jalnolin.android.merchant.jobs.list

import android.content.Context
import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.jobs.list.cell.BaseJobViewHolder

/**
 * A vertical list whose current section header stays pinned at the top while its rows scroll
 * under it; the next section's header pushes it up and out. The header positions are handed in
 * by the list (updateHeaderPositions); the pinned copy is rebuilt from the adapter.
 */
class StickyHeadersLinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    /**
     * Null until attachAdapter; while it is null, headerView returns null and no header is drawn.
     */
    private var adapter: RecyclerView.Adapter<*>? = null
    /**
     * Kept in ascending order so that lastOrNull and firstOrNull find the current and the next
     * header.
     */
    private val headerPositions = mutableListOf<Int>()
    /**
     * This holder never becomes a child of the RecyclerView, so the RecyclerView never recycles
     * it; only dropHeaderHolder lets go of it.
     */
    private var headerHolder: RecyclerView.ViewHolder? = null
    /**
     * The adapter position the cached holder was bound to, or NO_POSITION when nothing is cached.
     */
    private var headerHolderPosition = RecyclerView.NO_POSITION
    /**
     * Set only while attached to a window; before that, invalidateStickyHeaders only clears the
     * cache.
     */
    private var recyclerView: RecyclerView? = null

    /** Any change to the rows may change the pinned header's content. */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = invalidateStickyHeaders()
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = invalidateStickyHeaders()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = invalidateStickyHeaders()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = invalidateStickyHeaders()
        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = invalidateStickyHeaders()
    }

    /**
     * onDrawOver runs after the child views are drawn, so the pinned header covers the rows that
     * scroll under it.
     */
    private val stickyHeaderDecoration = object : RecyclerView.ItemDecoration() {
        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            drawStickyHeader(c, parent)
        }
    }

    /** The adapter whose header rows are pinned. */
    fun attachAdapter(adapter: RecyclerView.Adapter<*>) {
        // Stops the previous adapter's changes from invalidating the header. On the first call
        // there is no previous adapter, and the safe call does nothing.
        this.adapter?.unregisterAdapterDataObserver(dataObserver)
        this.adapter = adapter
        adapter.registerAdapterDataObserver(dataObserver)
        // Drops any holder built by the previous adapter.
        invalidateStickyHeaders()
    }

    fun register(adapter: RecyclerView.Adapter<*>) = attachAdapter(adapter)

    /** Rebuilds the pinned header from the adapter on the next draw. */
    fun invalidateStickyHeaders() {
        // The holder is rebuilt lazily the next time headerView is asked for it.
        dropHeaderHolder()
        // Makes the RecyclerView lay out and redraw, which runs the decoration again. While
        // detached, this is skipped.
        recyclerView?.invalidateItemDecorations()
    }

    fun updateHeaderPositions(positions: List<Int>) {
        headerPositions.clear()
        // Keeps a sorted copy, so later changes to the caller's list have no effect; duplicate
        // positions are kept.
        headerPositions.addAll(positions.sorted())
        invalidateStickyHeaders()
    }

    fun notifyHeaderPositionsUpdated(positions: List<Int>) = updateHeaderPositions(positions)

    /** No header is pinned until new positions are handed in. */
    fun collapseHeaders() = updateHeaderPositions(emptyList())

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        // The decoration is added only here, so nothing is pinned before the RecyclerView is
        // attached to a window.
        view.addItemDecoration(stickyHeaderDecoration)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        // The decoration is removed before the reference is cleared, and the holder's subscription
        // is released before the superclass detaches.
        view.removeItemDecoration(stickyHeaderDecoration)
        recyclerView = null
        dropHeaderHolder()
        super.onDetachedFromWindow(view, recycler)
    }

    private fun drawStickyHeader(canvas: Canvas, parent: RecyclerView) {
        // Returns NO_POSITION when no row is laid out, for example with an empty adapter; then
        // nothing is drawn.
        val first = findFirstVisibleItemPosition()
        if (first == RecyclerView.NO_POSITION) return
        // Example: with headers [0, 5, 12] and first visible row 7, header 5 is pinned; with first
        // row 3, header 0 is pinned. With no header at or above the first row, nothing is pinned.
        val headerPosition = headerPositions.lastOrNull { it <= first } ?: return
        // A header that is itself fully on screen at the top needs no pinned copy.
        val firstView = findViewByPosition(first)
        if (first == headerPosition && firstView != null && firstView.top >= parent.paddingTop) return
        val header = headerView(parent, headerPosition) ?: return
        var offset = 0
        // Example: header height 40, paddingTop 0, next header top at 30 gives overlap -10, so the
        // pinned copy is drawn 10px higher. Once the next header's top reaches 40 or more, the
        // offset stays 0. If the next header is not laid out, it does not push.
        headerPositions.firstOrNull { it > headerPosition }
            ?.let { findViewByPosition(it) }
            ?.let { nextHeader ->
                val overlap = nextHeader.top - parent.paddingTop - header.height
                if (overlap < 0) offset = overlap
            }
        canvas.save()
        // The view was laid out at (0, 0), so this translation alone places it inside the list's
        // left and top padding.
        canvas.translate(parent.paddingLeft.toFloat(), (parent.paddingTop + offset).toFloat())
        header.draw(canvas)
        canvas.restore()
    }

    @Suppress("UNCHECKED_CAST")
    private fun headerView(parent: RecyclerView, position: Int): View? {
        // A cached holder for the same position is reused without binding again; content changes
        // reach it only through the data observer, which drops it.
        headerHolder?.takeIf { headerHolderPosition == position }?.let { return it.itemView }
        // The unchecked cast lets createViewHolder and bindViewHolder be called with a plain
        // ViewHolder type.
        val adapter = adapter as? RecyclerView.Adapter<RecyclerView.ViewHolder> ?: return null
        // Header positions that are out of range after the adapter shrinks draw nothing until new
        // positions arrive.
        if (position >= adapter.itemCount) return null
        // Releases the old holder's subscription before it is replaced.
        dropHeaderHolder()
        val holder = adapter.createViewHolder(parent, adapter.getItemViewType(position))
        adapter.bindViewHolder(holder, position)
        val view = holder.itemView
        // The width is the list's width minus its horizontal padding and is fixed exactly; the
        // height is unspecified, so the header takes its natural height.
        val width = parent.width - parent.paddingLeft - parent.paddingRight
        view.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        // The view must be measured and laid out by hand, because no parent lays it out.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        headerHolder = holder
        headerHolderPosition = position
        return view
    }

    /**
     * Only a BaseJobViewHolder has a subscription to dispose; other holder types are simply
     * forgotten.
     */
    private fun dropHeaderHolder() {
        (headerHolder as? BaseJobViewHolder)?.disposeSubscription()
        headerHolder = null
        headerHolderPosition = RecyclerView.NO_POSITION
    }
}
