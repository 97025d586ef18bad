/*
 * Shows a list of help options and a top-left navigation button, and sends taps to a
 * HelpOptionsListener. The layout is inflated at construction. The nav button gets its click
 * handler when the view is attached, but the list gets its adapter only when bindListener is
 * called. OptionsAdapter reports list taps as positions, which are turned into one of three
 * listener callbacks, while a nav button tap calls onAction. The listener is nullable and is read
 * at each tap, so taps before binding do nothing.
 */
package com.jalnolin.android.merchant.helpsupport.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.util.extensions.inflateLayout

class HelpOptionsView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = -1
) : NavButtonLayout(context, attrs, defStyleAttr) {

    // Maps each list position to its listener callback
    private val optionsAdapter = OptionsAdapter(context) { position: Int ->
        when (position) {
            // Positions 0 to 2 map to the three callbacks and any other position throws, so the
            // option list can show at most three entries without a new branch here.
            0 -> listener?.onFirstOptionSelected()
            1 -> listener?.onSecondOptionSelected()
            2 -> listener?.onThirdOptionSelected()
            else -> throw RuntimeException("Position not supported")
        }
    }

    private var listener : HelpOptionsListener? = null

    init {
        inflateLayout(R.layout.layout_help_support_options, true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setupNavButton()
    }

    private fun setupNavButton() {
        findViewById<ImageView>(ViewIds.optionsTopLeftNavButton)?.let {
            it.setOnClickListener(object : OnClickListener {
                override fun onClick(view: View) {
                    listener?.onAction()
                }
            })
        }
    }

    private fun setupRecyclerView(){
        val recyclerView = findViewById<RecyclerView>(ViewIds.optionsRecyclerView)
        recyclerView?.let {
            with (it) {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(recyclerView.context)
                adapter = optionsAdapter
            }
        }
    }

    fun bindListener(listener: HelpOptionsListener, isDeepLink : Boolean) {
        super.setNavIcon(findViewById(ViewIds.optionsTopLeftNavButton), isDeepLink)
        this.listener = listener

        setupRecyclerView()
    }

    interface HelpOptionsListener : ActionCallback {
        fun onFirstOptionSelected()
        fun onSecondOptionSelected()
        fun onThirdOptionSelected()
    }

}
