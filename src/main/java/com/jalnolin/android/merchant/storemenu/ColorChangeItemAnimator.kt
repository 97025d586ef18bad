/*
 * Flashes a list row when an adapter change carries a true Boolean as its first payload, and
 * leaves every other change to DefaultItemAnimator. recordPreLayoutInformation turns that payload
 * into an ItemChangeInfo. animateChange reads the flag back from preInfo, then either runs the
 * flash on the new holder or defers to the superclass. The flash shows the holder's animateView
 * and fades its background from the normal colour to the disabled-indicator colour and back, 500
 * ms each way, so 1 s in all. It then hides the view and reports the animation finished.
 */
package com.jalnolin.android.merchant.storemenu

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show

class ColorChangeItemAnimator(ctx: Context) : DefaultItemAnimator() {

    private val disabledIndicatorColor = ContextCompat.getColor(ctx, R.color.indicator_green_disabled)
    private val normalBackgroundColor = ContextCompat.getColor(ctx, R.color.list_normal_background)

    override fun recordPreLayoutInformation(state: RecyclerView.State, viewHolder: RecyclerView.ViewHolder,
                   changeFlags: Int, payloads: List<Any>): RecyclerView.ItemAnimator.ItemHolderInfo {
        // A Boolean payload must come first; any other type there throws ClassCastException, and a
        // null counts as false.
        if (payloads.isNotEmpty()) {
            val shouldAnimate = payloads[0] as Boolean? ?: false
            return ItemChangeInfo(shouldAnimate)
        }
        return super.recordPreLayoutInformation(state, viewHolder, changeFlags, payloads)
    }

    /**
     * The base recordPreLayoutInformation builds its info through this method, so every preInfo is
     * an ItemChangeInfo and the cast in animateChange cannot fail.
     */
    override fun obtainHolderInfo(): RecyclerView.ItemAnimator.ItemHolderInfo {
        return ItemChangeInfo()
    }

    /**
     * ofArgb interpolates per ARGB channel and sets the colour through the view's
     * setBackgroundColor.
     */
    private fun createBackgroundColorAnimator(view: View, fromColor: Int, toColor: Int) : ObjectAnimator =

                ObjectAnimator.ofArgb(view, "backgroundColor", fromColor, toColor).apply {
                    duration = 500
                }

    private fun animateChange(holder: RecyclerView.ViewHolder): Boolean {
        // Only holders extending BaseStoreMenuItemViewHolder may be flashed; any other holder
        // throws here.
        val viewHolder = holder as BaseStoreMenuItemViewHolder
        val backgroundView = viewHolder.animateView

        backgroundView.show()

        with(AnimatorSet()) {
            playSequentially(createBackgroundColorAnimator(backgroundView, normalBackgroundColor, disabledIndicatorColor),
                    createBackgroundColorAnimator(backgroundView, disabledIndicatorColor, normalBackgroundColor))

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    backgroundView.hide()
                    // Returning true from animateChange promises this call, and RecyclerView
                    // treats the holder as animating until it arrives.
                    dispatchAnimationFinished(holder)
                }
            })
            start()
        }
        return true
    }

    override fun animateChange(oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder,
                   preInfo: RecyclerView.ItemAnimator.ItemHolderInfo, postInfo: RecyclerView.ItemAnimator.ItemHolderInfo): Boolean {
        val itemChangeInfo = preInfo as ItemChangeInfo

        // Only the new holder is flashed on this path.
        return if (itemChangeInfo.shouldAnimate)
            animateChange(newHolder)
         else
             super.animateChange(oldHolder, newHolder, preInfo, postInfo)
    }
}
