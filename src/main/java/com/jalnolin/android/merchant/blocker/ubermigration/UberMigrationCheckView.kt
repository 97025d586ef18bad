/*
 * A view that inflates the tablet-check layout into itself, with a top-left nav button and three
 * option buttons. bindListener sets the nav icon and wires each button to the matching listener
 * callback: the nav button to onAction from ActionCallback and the options to yes, no and unknown.
 * Button lookups are lazy, so they run after init has inflated the layout. A missing id makes its
 * lookup null, and that button then gets no click handler.
 */
package com.jalnolin.android.merchant.blocker.ubermigration

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.view.View
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.inflate
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout

class UberMigrationCheckView @JvmOverloads constructor(
    context: Context,
    attrs : AttributeSet? = null,
    accentedStyleAttr: Int = -1
) : NavButtonLayout(context, attrs, accentedStyleAttr) {

    interface UberMigrationCheckListener : ActionCallback {
        fun onYesSelected()
        fun onNoSelected()
        fun onUnknownSelected()
    }

    /**
     * Null until bindListener, and no click handlers exist before that call.
     */
    private var listener: UberMigrationCheckListener? = null

    private val topLeftNavButtonLazy: ImageView? by lazy { findViewById<ImageView?>(R.id.optionsTopLeftNavButton) }

    private val positiveButtonLazy: View? by lazy { findViewById<View?>(R.id.optionYes) }
    private val negativeButtonLazy: View? by lazy { findViewById<View?>(R.id.optionNo) }
    private val neutralButtonLazy: View? by lazy { findViewById<View?>(R.id.optionUnknown) }

    init {
        inflate(R.layout.layout_uber_migration_tablet_check, true)
    }

    /**
     * Call once after construction. isActionType is forwarded to the inherited setNavIcon, and
     * calling again replaces the listener and re-sets the handlers.
     */
    fun bindListener(listener: UberMigrationCheckListener, isActionType: Boolean) {
        super.setNavIcon(topLeftNavButtonLazy, isActionType)
        this.listener = listener

        setupClickListeners()
    }

    private fun setupClickListeners() {
        topLeftNavButtonLazy?.setOnClickListener { listener?.onAction() }
        positiveButtonLazy?.setOnClickListener { listener?.onYesSelected() }
        negativeButtonLazy?.setOnClickListener { listener?.onNoSelected() }
        neutralButtonLazy?.setOnClickListener { listener?.onUnknownSelected() }
    }
}
