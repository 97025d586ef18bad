package com.jalnolin.android.merchant.util

/**
 * Settings for a circular reveal centered at (centerX, centerY) inside a width by height view;
 * duration defaults to 500 ms.
 */
data class CircularRevealAnimationSettings (
    val centerX: Int,  // x coordinate of the center
    val centerY: Int,  // y coordinate of the center
    val width: Int,  // width of the view
    val height: Int,  // height of the view
    val animationDuration: Long = 500L  // duration of the animation
) {
    override fun toString(): String {
        return "CircularRevealAnimationSettings(centerX=$centerX, centerY=$centerY, width=$width, height=$height, animationDuration=$animationDuration)"
    }
}
