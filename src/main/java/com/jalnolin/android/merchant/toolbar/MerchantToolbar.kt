/*
 * Custom toolbar that takes its configuration and throttle status from observers and redraws
 * through a single refresh path. setToolbarLayout must supply the nav icon, title and indicator
 * views, since each update skips any of them that is still null. refresh fills in a default config
 * when none is set, derives the toolbar state, applies colours, icon and title, then decides
 * whether the built-in indicator or an external overlay view is visible. Navigation icon taps go
 * to every registered ToolbarListener in registration order.
 */
package com.jalnolin.android.merchant.toolbar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.jobs.throttle.ThrottleConfig
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.view.ToolbarIndicator

/** Supports some basic forms of toolbar customization. */
class MerchantToolbar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : Toolbar(context, attrs, defStyleAttr) {

  /**
   * Fallback title used when the config's title is null or empty; setting it does not refresh, so
   * it takes effect at the next refresh.
   */
  private var defaultToolbarText: String? = null
  /**
   * Replaced by configObserver; refresh stores a built default when this is null.
   */
  private var toolbarConfig: ToolbarConfig? = null

  private var throttleStatus: ThrottleConfig? = null
  private var throttleValue = 0f
  /**
   * Recomputed by updateState on each refresh.
   */
  private var state = ToolbarState.IDLE
  /**
   * When true, the overlay view takes the built-in indicator's place.
   */
  private var overlayHidden = false
  private var hasOverlayIndicator = false
  private var overlayIndicatorView: View? = null
  private var isBackMode = false
  private var indicatorDisabled = false

  private var navIcon: ImageView? = null
  private var titleView: TextView? = null
  private var indicator: ToolbarIndicator? = null

  /**
   * Kept in registration order; duplicates are allowed, so a listener added twice is notified
   * twice.
   */
  private val listeners: MutableList<ToolbarListener> = mutableListOf()

  private val configObserver = Observer<ToolbarConfig> { toolbarConfig ->
    this@MerchantToolbar.toolbarConfig = toolbarConfig
    refresh()
  }

  /**
   * Success stores the new data, and null data clears the stored status. Error clears it and logs.
   * Any other status leaves the status as is but still triggers refresh.
   */
  private val throttleStatusObserver: Observer<Result<ThrottleConfig>> = Observer { throttleResult ->
    when (throttleResult.status) {
      Result.Status.SUCCESS -> {
        if (throttleValue > 0) {
          val data = throttleResult.data
          // Ignore updates that barely differ from the current value
          if (data != null && throttleValue - data.remainingFraction < 0.01f) {
            return@Observer
          }
        }
        throttleStatus = throttleResult.data
      }
      Result.Status.ERROR -> {
        throttleStatus = null
        Log.e(logTag, "failed to update throttle status")
      }
      else -> Unit
    }
    refresh()
  }

  fun getToolbarConfigObserver(): Observer<ToolbarConfig> = configObserver

  fun getThrottleObserver(): Observer<Result<ThrottleConfig>> = throttleStatusObserver

  fun addListener(listener: ToolbarListener): Boolean {
    return listeners.add(listener)
  }

  /**
   * Only affects the overlay view: while the built-in indicator is hidden, a disabled overlay
   * stays hidden too.
   */
  fun setIndicatorDisabled(disabled: Boolean) {
    indicatorDisabled = disabled
    refresh()
  }

  fun setDefaultToolbarText(defaultText: String) {
    defaultToolbarText = defaultText
  }

  /**
   * Marks an overlay as present even when null is passed. The built-in indicator is then hidden in
   * any non-back state, with nothing shown in its place.
   */
  fun setOverlayIndicatorView(overlayIndicatorView: View?) {
    this.overlayIndicatorView = overlayIndicatorView
    this.hasOverlayIndicator = true
    refresh()
  }

  /**
   * Views are looked up by id in the given layout; an id that is not found leaves that reference
   * null.
   */
  fun setToolbarLayout(layout: View) {
    navIcon = layout.findViewById(R.id.custom_action_bar_nav_icon)
    titleView = layout.findViewById(R.id.custom_action_bar_title)
    indicator = layout.findViewById(R.id.toolbar_indicator)
    navIcon?.setOnClickListener { notifyListeners { it.onNavigationIconClicked() } }
  }

  private fun notifyListeners(action: (ToolbarListener) -> Unit) {
    for (listener in listeners) {
      action(listener)
    }
  }

  /**
   * Centering needs measured widths, so it waits for the next pre-draw pass; other gravities clear
   * the padding at once.
   */
  private fun applyTitleGravity(gravity: Int) {
    titleView?.gravity = gravity
    if (gravity == Gravity.CENTER) {
      viewTreeObserver.addOnPreDrawListener(
        object : ViewTreeObserver.OnPreDrawListener {
          override fun onPreDraw(): Boolean {
            // Because we want onPreDraw() to be called just once
            viewTreeObserver.removeOnPreDrawListener(this)
            // pad the title on the narrower side so it stays centered between icon and indicator
            val padding: Int = (indicator?.measuredWidth ?: 0) - (navIcon?.measuredWidth ?: 0)

            // For example, an indicator 120 px wide and a nav icon 48 px wide give padding 72,
            // applied on the left; swapped widths give -72, so 72 goes on the right.
            titleView?.setPadding(
              if (padding > 0) padding else 0,
              0,
              if (padding > 0) 0 else -padding,
              0
            )

            // Returning true lets this draw pass proceed.
            return true
          }
        }
      )
    } else {
      titleView?.setPadding(0, 0, 0, 0)
    }
  }

  private fun updateState() {
    state =
      if (isBackMode) ToolbarState.BACK
      else {
        // ISSUE_MODE hides the indicator unless back mode is on, which takes precedence.
        if (toolbarConfig?.type == ToolbarType.ISSUE_MODE) ToolbarState.HIDDEN
        else ToolbarState.IDLE
      }

    // The overlay replaces the built-in indicator whenever one was set and the toolbar is not in
    // back mode.
    overlayHidden = !ToolbarState.isBack(state) && hasOverlayIndicator
  }

  private fun updateIndicator() {
    val indicator = indicator ?: return

    // Either condition hides the built-in indicator and shows the overlay, if any, unless
    // indicators are disabled. Otherwise the overlay is hidden and the indicator gets a black
    // background.
    if (state == ToolbarState.HIDDEN || overlayHidden) {
      indicator.hide()
      overlayIndicatorView?.showOrHide(!indicatorDisabled)
    } else {
      indicator.show()
      overlayIndicatorView?.hide()
      indicator.setIndicatorBackgroundColor(ToolbarIndicator.BackgroundColor.BLACK)
    }
  }

  private fun applyToolbarConfig() {
    // In back mode the config's colours, icon and title are not applied, so whatever was last
    // drawn stays.
    if (isBackMode) {
      return
    }

    toolbarConfig?.let { toolbarConfig ->
      this.setBackgroundColor(ContextCompat.getColor(context, toolbarConfig.backgroundColorRes))
      // An iconRes of 0 hides the navigation icon; any other value is loaded and given a ripple
      // over a transparent background.
      if (toolbarConfig.iconRes != 0) {
        navIcon?.apply {
          show()
          setImageDrawable(ContextCompat.getDrawable(context, toolbarConfig.iconRes))
          val rippleBackground = DrawableBuilder.create(context)
          rippleBackground.setTintColor(ContextCompat.getColor(context, R.color.background_ripple))
          rippleBackground.setMask()
          rippleBackground.setDefaultColor(Color.TRANSPARENT)
          background = rippleBackground.build()
        }
      } else {
        navIcon?.hide()
      }

      titleView?.apply {
        this.text = if (toolbarConfig.title.isNullOrEmpty()) defaultToolbarText else toolbarConfig.title
      }

      applyTitleGravity(toolbarConfig.gravity)
    }
  }

  private fun refresh() {
    // The default is stored, not just used, so later refreshes reuse it until configObserver
    // delivers a config.
    toolbarConfig = toolbarConfig ?: ToolbarConfig.Builder.createDefault().build()

    if (toolbarConfig != null) {
      // updateIndicator reads state and overlayHidden, so updateState must run first.
      updateState()
      applyToolbarConfig()
      updateIndicator()
    }
  }

  companion object {
    /**
     * Class name used as the tag for the error logged when a throttle status update fails.
     */
    private val logTag = MerchantToolbar::class.java.name ?: ""
  }
}
