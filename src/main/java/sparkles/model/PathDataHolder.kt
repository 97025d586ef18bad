/*
 * Pairs a Path with its Paint and optional start and end points; hasPoints is true only when both
 * points are set.
 */
package sparkles.model

import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF

data class PathDataHolder(
    val path: Path,
    val paint: Paint,
    val startPoint: PointF?,
    val endPoint: PointF?
) {

    constructor(path: Path, paint: Paint) : this(path, paint, null, null)

    fun hasPoints(): Boolean = startPoint != null && endPoint != null
}
