/*
 * Serves as the base for the menu edit dialogs by inflating a shared layout with a header and an
 * item container. Subclasses place their content with setItemView and set the header with
 * updateHeader. The header's close/back image calls onRetry, which each subclass defines. Once
 * isDialogReady is true, the window is sized to a fixed medium modal width and full height.
 */
package com.jalnolin.android.merchant.storemenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.dialog2.BaseSubmitView

abstract class UpdateItemDialog : BaseDialogFragment() {

    abstract fun onRetry()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.dialog_menu_object_update, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupWindow()
        this.view?.findViewById<ImageView>(ViewIds.dialogCloseBack)?.setOnClickListener {
            onRetry()
        }
    }

    /**
     * Does nothing until isDialogReady is true, so an early call leaves the window size unchanged.
     */
    override fun resizeDialog(view: View) {
        if (isDialogReady) {
            dialog?.window?.setLayout(
                resources
                    .getDimensionPixelSize(R.dimen.modal_medium_horizontal_fixed_width),
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    /**
     * Clears the container first, leaving only the given view, which commitItem reads as child 0.
     */
    open fun setItemView(view: View?) {
        val viewContainer: FrameLayout? = this.view?.findViewById(ViewIds.updateItemViewContainer)
        viewContainer?.apply {
            removeAllViews()
            addView(view)
        }
    }

    // Resets the submit loading state of the item view shown in the container
    fun commitItem() =
        (view?.findViewById<FrameLayout>(ViewIds.updateItemViewContainer)?.getChildAt(0) as? BaseSubmitView)?.resetSubmitLoading()

    /**
     * The subtitle is hidden when it is null or empty. isBackButton picks the back icon over the
     * close icon, and the same image calls onRetry either way.
     */
    open fun updateHeader(title: String, subTitle: String? = null, isBackButton: Boolean = false) {
        view?.findViewById<TextView>(ViewIds.dialogTitle)?.text = title
        view?.findViewById<TextView>(ViewIds.dialogSubtitle)?.apply {
            text = subTitle
            showOrHide(!subTitle.isNullOrEmpty())
        }
        view?.findViewById<ImageView>(ViewIds.dialogCloseBack)?.apply {
            setImageResource(if (isBackButton) R.drawable.ic_back else R.drawable.ic_close)
        }
    }

}
