/*
 * Base toolbar view that holds a popup's shared layout values and its auto-dismiss timer.
 * Subclasses implement dismissPopup. dismissRunnable calls it once it is posted on dismissHandler,
 * and cancelDismiss removes any pending post. popupMargin and windowHeight are read lazily, on the
 * first computeYOffset call.
 */
package com.jalnolin.android.merchant.toolbar

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalnolin.android.merchant.R
import java.util.concurrent.TimeUnit

abstract class PopupToolbarView : ConstraintLayout {

    internal val popupYOffset = resources.getDimensionPixelSize(R.dimen.content_small_padding)

    internal val popupElevation: Float =
        resources.getDimensionPixelSize(R.dimen.default_card_elevation) * 2.toFloat()

    private val popupMargin by lazy { resources.getDimensionPixelSize(R.dimen.content_standard_padding) }

    private val windowHeight by lazy { context.resources.displayMetrics.heightPixels }

    /**
     * The no-argument constructor ties the handler to the looper of the thread that constructs the
     * view.
     */
    internal val dismissHandler = Handler()

    internal val dismissRunnable = Runnable { dismissPopup() }

    internal var isPopupOpened = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr)

    // Space left below the toolbar down to the bottom of the window, minus the popup margin
    fun computeYOffset(toolbarView: PopupToolbarView): Int {
        val locationOnScreen = IntArray(2)
        toolbarView.getLocationOnScreen(locationOnScreen)
        // Window height 1920, toolbar top at 100, toolbar height 160 and margin 32 give 1920 - 100
        // - 160 - 32 = 1628.
        return windowHeight - locationOnScreen[1] - toolbarView.height - popupMargin
    }

    fun cancelDismiss() {
        dismissHandler.removeCallbacks(dismissRunnable)
    }

    abstract fun dismissPopup()

    companion object {
        val DISMISS_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(30)
    }
}
