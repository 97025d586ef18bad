package sparkles.geometry

import android.graphics.PointF
import sparkles.model.SparklesDataPoint

object GraphMath {
    fun pointOf(dataPoint: SparklesDataPoint?): PointF? = dataPoint?.point

    /**
     * -1 marks a missing point; hasBaseline() in the graph relies on this value being negative.
     */
    fun xOf(point: PointF?): Float = point?.x ?: -1f

    fun yOf(point: PointF?): Float = point?.y ?: -1f

    /**
     * Expresses [value] as a percentage of [maxValue].
     *
     * ``[ value / maxValue ] * 100``
     *
     * @return The percentage, or 0 when [maxValue] is zero
     */
    fun percentOf(value: Float, maxValue: Float): Float {
        // Example: 5 of 20 gives 25.
        return if (maxValue != 0f) value / maxValue * 100f else 0.0f
    }
}
