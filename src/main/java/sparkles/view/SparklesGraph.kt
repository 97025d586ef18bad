/*
 * Turns a list of nullable values into plotted points whose x is the list index and whose y is the
 * value as a percentage of the largest present value. setData replaces the list and the baseline,
 * then recalculatePoints stores a PointF on each data point and notifies the listener. The
 * accessors and bounds only read those stored points, so they reflect data only after setData has
 * run.
 */
package sparkles.view

import android.graphics.PointF
import android.graphics.RectF
import android.util.Log
import java.math.BigDecimal
import kotlin.math.max
import kotlin.math.min
import sparkles.geometry.GraphMath
import sparkles.model.SparklesDataPoint

class SparklesGraph {

  /**
   * This is our data model. For now, we only support a collection/list of
   * [SparklesDataPoint]s which may or may not have values.
   */
  private val dataPoints: MutableList<SparklesDataPoint> = ArrayList()

  private var baseline: SparklesDataPoint? = null

  private var listener: OnChangeListener? = null

  fun setData(
    dataPoints: List<SparklesDataPoint>,
    baseline: SparklesDataPoint?,
  ) {
    this.dataPoints.clear()
    this.dataPoints.addAll(dataPoints)
    // The baseline is never null after this, which the baseline!! in recalculatePoints depends on.
    this.baseline = baseline ?: SparklesDataPoint(null)
    recalculatePoints()
  }

  val count: Int
    get() = dataPoints.size

  fun getXAt(index: Int) = GraphMath.xOf(GraphMath.pointOf(dataPoints[index]))

  fun getYAt(index: Int) = GraphMath.yOf(GraphMath.pointOf(dataPoints[index]))

  fun isMissingAt(index: Int) = dataPoints[index].missing

  /**
   * A baseline without a point reads as -1 through GraphMath.yOf, which this check treats as
   * absent.
   */
  fun hasBaseline() = baselineY >= 0

  private fun recalculatePoints() {
    val count = dataPoints.size
    val validAmounts: MutableList<BigDecimal> = mutableListOf()
    for (i in 0 until count) {
      val amount = dataPoints[i].value
      if (amount != null) validAmounts.add(amount)
    }
    // With no present values the max is -Float.MAX_VALUE; the loop below then computes no
    // percentage from it, but the baseline still does.
    val max = validAmounts.map(BigDecimal::toFloat).maxOrNull() ?: -Float.MAX_VALUE
    Log.d("Jalnolin-Sparkles", "Final Max Value: $max")
    // A missing point keeps the percentage of the point before it
    var percent = 0f
    // Values 5, null, 20 give max 20 and points (0,25), (1,25), (2,100); a missing first point
    // gets 0.
    for (i in 0 until count) {
      val dataPoint = dataPoints[i]
      if (!dataPoint.missing) {
        // missing is true exactly when the value is null, so the non-null assertion holds inside
        // this branch.
        val value: BigDecimal = dataPoint.value!!
        val amount = value.toFloat()
        percent = GraphMath.percentOf(amount, max)
      }
      Log.d("Jalnolin-Sparkles", "Point at $i : $percent, isMissing: ${dataPoint.missing}")
      dataPoint.point = PointF(i.toFloat(), percent)
    }
    // Now find and calculate the Baseline point
    baseline!!.let { dataPoint ->
      dataPoint.point = if (dataPoint.value != null) {
        val value = dataPoint.value!!
        val baselineAmount = value.toFloat()
        // The baseline sits at x 0 and is scaled by the same data max, so it can exceed 100 when
        // it lies above every value.
        PointF(0f, GraphMath.percentOf(baselineAmount, max))
      } else {
        null
      }
    }
    Log.d("Jalnolin-Sparkles", "Calculated Graph Baseline: $baselineY")
    notifyListener()
  }

  val baselineY: Float
      get() = GraphMath.yOf(GraphMath.pointOf(baseline))

  val bounds: RectF
      get() {
        // Each extreme starts at the opposite limit so that the first coordinate compared replaces
        // it.
        var mX = sysFloatMax
        var MX = -sysFloatMax
        var mY = sysFloatMax
        var MY = -sysFloatMax
        // Seeding the y range with the baseline keeps it inside the rectangle even when it falls
        // outside the data range.
        if (hasBaseline()) {
          mY = baselineY
          MY = baselineY
        }
        for (i in 0 until count) {
          val x: Float = getXAt(i)
          mX = min(mX, x)
          MX = max(MX, x)
          val y: Float = getYAt(i)
          mY = min(mY, y)
          MY = max(MY, y)
        }
        Log.d(
          "Jalnolin-Sparkles",
          "Rect Dimens:" +
              "\nminX: $mX, minY: $mY" +
              "\nmaxX: $MX, maxY: $MY"
        )
        // Adds ten units above and below; y values spanning 25 to 100 give a top of 15 and a
        // bottom of 110.
        return RectF(mX, mY - DP_TEN, MX, MY + DP_TEN)
      }

  /**
   * Does nothing until setListener has been called.
   */
  fun notifyListener() = listener?.onChanged()

  interface OnChangeListener {

    fun onChanged()
  }

  fun setListener(listener: OnChangeListener) {
    this.listener = listener
  }

  private companion object {
    /**
     * Largest possible [Float] value. This is currently used as the starting
     * constraint for the RectF dimensions.
     */
    private val sysFloatMax = Float.MAX_VALUE
    private const val DP_TEN = 10f
  }
}
