/*
 * Settings prompt whose button asks a MopriaSettingsListener to go to settings, plus a top-left
 * nav button. bind sets the nav icon's visibility, stores the listener and wires both buttons.
 * Clicks before bind find no listener and do nothing.
 */
package com.jalnolin.android.merchant.printer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class MopriaSettingsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : NavButtonLayout(context, attrs, defStyleAttr) {
    private var listener: MopriaSettingsListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_dialog_mopria_settings, this, true)
    }

    fun bind(listener: MopriaSettingsListener, showNavIcon: Boolean) {
        super.setNavIcon(findViewById(ViewIds.topLeftNavButton), showNavIcon)
        this.listener = listener
        setupClickListeners()
    }

    interface MopriaSettingsListener : ActionCallback {
        fun onGoToSettings()
    }

    /**
     * Calling this again replaces both click handlers; each handler reads the listener field at
     * click time, not when it is wired.
     */
    fun setupClickListeners() {
        val settingsButton = findViewById<ProgressIndicatorButton>(ViewIds.mopriaGoToSettingsButton)
        settingsButton.setOnClickListener {
            listener?.onGoToSettings()
        }
        val navButton = findViewById<ImageView>(ViewIds.topLeftNavButton)
        navButton.setOnClickListener {
            // Unlike FoundPrintersView, this nav button calls only onAction, with no onBack before
            // it.
            listener?.onAction()
        }
    }
}
