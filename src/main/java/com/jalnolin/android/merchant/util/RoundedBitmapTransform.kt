/*
 * Picasso Transformation that crops an image to a centered square and then clips it to a circle or
 * to rounded corners. transform does the crop and recycles the source when a new bitmap was made.
 * It then passes the square to circleCrop or roundCorners, each of which draws into a new bitmap
 * and recycles its input. key() includes the mode and radius, so Picasso caches each variant
 * separately. Instances come from ofRadius or circle().
 */
package com.jalnolin.android.merchant.util

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.Log
import com.squareup.picasso.Transformation

/**
 * Transforms a given bitmap into a circular or rounded bitmap at a given radius
 */
class RoundedBitmapTransform private constructor(private val radius: Float = 0.0f, private val circle: Boolean = true) : Transformation {
    private fun roundCorners(source: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(output)
        val paint = Paint()
        val rect = Rect(0, 0, source.width, source.height)

        // Path.addRoundRect takes eight values, an x and a y radius for each of the four corners,
        // all set to the same radius here.
        val radius = FloatArray(8)
        for (i in radius.indices) {
            radius[i] = this.radius
        }

        val path = Path()
        path.addRoundRect(RectF(rect), radius, Path.Direction.CW)

        // The rounded path is painted first as a mask, and SRC_IN then keeps source pixels only
        // where the mask is opaque, leaving transparent corners.
        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawPath(path, paint)

        paint.isAntiAlias = true
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(source, rect, rect, paint)

        source.recycle()
        return output
    }

    private fun circleCrop(source: Bitmap, size: Int): Bitmap {
        val output = Bitmap.createBitmap(size, size, source.config)

        val canvas = Canvas(output)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

        // The center and radius are both half the side, so a 300-pixel square gets a circle at
        // (150, 150) with radius 150 that touches every edge.
        val r = size / 2f
        canvas.drawCircle(r, r, r, paint)
        source.recycle()
        return output
    }

    // Transforms the original bitmap into a centered square crop, then a circle or one with rounded corners
    override fun transform(source: Bitmap): Bitmap {
        // Worked example: a 400x300 source gives newWidth 300, xOffset 50 and yOffset 0, keeping
        // the middle 300x300 region.
        val newWidth = Math.min(source.width, source.height)
        // Center the picture by cropping out the edges
        val xOffset = (source.width - newWidth) / 2
        val yOffset = (source.height - newWidth) / 2
        val result = Bitmap.createBitmap(source, xOffset, yOffset, newWidth, newWidth)
        // createBitmap can return the source object itself when the crop covers the whole bitmap,
        // as with a square input, and recycling it would then destroy the result.
        if (result != source) {
            source.recycle()
        }
        Log.d(TAG, "Creating rounded corner bitmap of radius $radius")
        return if (circle) circleCrop(result, newWidth) else roundCorners(result)
    }

    override fun key(): String {
        return "$TAG(circle=$circle, radius=$radius)"
    }

    companion object {
        @JvmStatic
        fun ofRadius(radius: Float): RoundedBitmapTransform {
            return RoundedBitmapTransform(radius, circle = false)
        }

        fun circle(): RoundedBitmapTransform {
            return RoundedBitmapTransform()
        }

        private val TAG = RoundedBitmapTransform::class.java.name ?: ""
    }

}
