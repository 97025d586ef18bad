/*
 * Turns the points of a SparklesGraph into straight two-point paths, scaled to the padded view,
 * and draws them in order. setAdapter registers the view as the graph's listener. Data changes
 * (onChanged) and size changes both call rebuildPaths, which clears and refills segments before
 * invalidating. onDraw only replays that list. The baseline is added first, so the data line is
 * drawn over it.
 */
package com.jalnolin.android.sparkles.widget.line

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import sparkles.model.PathDataHolder
import sparkles.model.PathMode
import sparkles.view.SparklesGraph

/**
 * Draws the points of a [SparklesGraph] as a sparkline: a solid line through the known values, a
 * dashed line where a value is missing, and a dashed baseline when the graph has one. It redraws
 * whenever the graph's data changes.
 */
class SparklesLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), SparklesGraph.OnChangeListener {

    /**
     * Null until setAdapter is called. While it is null, rebuildPaths leaves segments empty and
     * the view draws nothing.
     */
    private var adapter: SparklesGraph? = null

    /**
     * Two density-independent pixels, so 4 px at density 2. The dash lengths below are measured in
     * this unit too.
     */
    private val strokeWidthPx = 2f * resources.displayMetrics.density

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = strokeWidthPx
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = Color.BLACK
    }

    /**
     * Copies linePaint's stroke settings once, at construction. Dashes and gaps are each three
     * stroke widths, so 12 px at density 2. Alpha 128 is about half opacity.
     */
    private val missingPaint = Paint(linePaint).apply {
        pathEffect = DashPathEffect(floatArrayOf(3 * strokeWidthPx, 3 * strokeWidthPx), 0f)
        alpha = 128
    }

    /**
     * Takes the dash pattern from missingPaint but draws in gray, and setLineColor never changes
     * it.
     */
    private val baselinePaint = Paint(missingPaint).apply {
        color = Color.GRAY
        alpha = 160
    }

    /**
     * Segments ready to draw, rebuilt on each size or data change.
     */
    private val segments = mutableListOf<PathDataHolder>()

    /**
     * Paths are rebuilt at once so that a view that already has a size shows the new data. Before
     * layout, the size check in rebuildPaths returns early, and onSizeChanged builds the paths
     * later.
     */
    fun setAdapter(adapter: SparklesGraph) {
        this.adapter = adapter
        adapter.setListener(this)
        rebuildPaths()
    }

    fun setLineColor(color: Int) {
        linePaint.color = color
        missingPaint.color = color
        // Paint.setColor also sets the alpha from the color's own alpha channel, so half opacity
        // has to be restored after it.
        missingPaint.alpha = 128
        // No rebuild is needed, because the stored segments keep references to these same Paint
        // objects.
        invalidate()
    }

    override fun onChanged() {
        rebuildPaths()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rebuildPaths()
    }

    /**
     * Maps graph coordinates into this view: x spans the width and a higher y is drawn higher.
     */
    private fun rebuildPaths() {
        // Cleared first, so every early return below leaves nothing stale to draw.
        segments.clear()
        val graph = adapter
        // These locals shadow the view's own width and height and hold the padded drawing area.
        val width = (width - paddingLeft - paddingRight).toFloat()
        val height = (height - paddingTop - paddingBottom).toFloat()
        // The view is still invalidated here, so the now-empty list replaces whatever was drawn
        // before.
        if (graph == null || graph.count == 0 || width <= 0f || height <= 0f) {
            invalidate()
            return
        }
        val bounds = graph.bounds
        // A zero span (all x equal, or all y equal) becomes 1 so nothing divides by zero. With all
        // y equal, every point lands on the bottom edge of the area.
        val spanX = if (bounds.width() > 0f) bounds.width() else 1f
        val spanY = if (bounds.height() > 0f) bounds.height() else 1f

        // Example: bounds left 0, width 10, top 0, height 4, and a 200×100 area with no padding.
        // The point (5, 1) maps to x = 5/10·200 = 100 and y = 100 − 1/4·100 = 75. A graph with one
        // point is centred horizontally.
        fun toView(x: Float, y: Float) = PointF(
            paddingLeft + if (graph.count == 1) width / 2 else (x - bounds.left) / spanX * width,
            paddingTop + height - (y - bounds.top) / spanY * height
        )

        if (graph.hasBaseline()) {
            val start = toView(bounds.left, graph.baselineY)
            val end = toView(bounds.right, graph.baselineY)
            segments.add(segment(start, end, baselinePaint))
        }

        // Each segment joins a point to the one before it, so n points give n − 1 segments and a
        // single point gives none.
        var previous = toView(graph.getXAt(0), graph.getYAt(0))
        for (i in 1 until graph.count) {
            val current = toView(graph.getXAt(i), graph.getYAt(i))
            // A segment is dashed if either of its ends is missing. With points 0 to 3 and point 2
            // missing, segments 1–2 and 2–3 are dashed and 0–1 stays solid.
            val mode = if (graph.isMissingAt(i) || graph.isMissingAt(i - 1)) PathMode.NONE else PathMode.LINE_PATH
            segments.add(segment(previous, current, if (mode == PathMode.LINE_PATH) linePaint else missingPaint))
            previous = current
        }
        invalidate()
    }

    /**
     * Wraps one straight path together with its paint, which onDraw uses, and its two endpoints.
     */
    private fun segment(start: PointF, end: PointF, paint: Paint): PathDataHolder {
        val path = Path().apply {
            moveTo(start.x, start.y)
            lineTo(end.x, end.y)
        }
        return PathDataHolder(path, paint, start, end)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (segment in segments) {
            canvas.drawPath(segment.path, segment.paint)
        }
    }
}
