package sparkles.model

import android.graphics.PointF
import java.math.BigDecimal

/**
 * @property dataPointValue A BigDecimal representation of the original value point.
 * @property point A [PointF] representation of the point to be rendered in the [SparklesGraph]
 */
data class SparklesDataPoint(private val dataPointValue: BigDecimal? = null) {

    val value = dataPointValue

    /**
     * Null until the graph's setData assigns it.
     */
    var point: PointF? = null


    /**
     * Fixed at construction; true exactly when value is null.
     */
    val missing = dataPointValue == null
}
