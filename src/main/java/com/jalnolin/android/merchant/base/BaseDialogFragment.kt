/*
 * Base dialog fragment whose dialog sends the back key to an overridable hook, stays open on
 * outside touches and sizes its window to its content once that content is laid out. In onResume,
 * when isDialogReady holds, it turns off outside-touch cancelling and registers a one-shot
 * pre-draw listener that calls resizeDialog with the measured root view. Subclasses call
 * setupWindow before content is set. Cancel and dismiss events are passed on to listeners
 * registered on the fragment, and showDialog adds the fragment through a transaction.
 */
package com.jalnolin.android.merchant.base

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.core.view.OneShotPreDrawListener
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.setFragmentWindowSize
import java.lang.ref.WeakReference

abstract class BaseDialogFragment : DialogFragment() {
    private var dialogRef: WeakReference<DialogInterface>? = null
    private var dismissListenerRef: WeakReference<DialogInterface.OnDismissListener>? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var cancelListener: DialogInterface.OnCancelListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Because onBackPressed is overridden without calling super, the back key only runs
        // onDialogBackPressed, whose empty default leaves the dialog open. The !! throws if the
        // fragment is not attached.
        return object : Dialog(activity!!) {
            override fun onBackPressed() {
                onDialogBackPressed()
            }
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        dialogRef?.get()?.cancel()
        cancelListener?.onCancel(dialog)
    }

    override fun onResume() {
        super.onResume()
        // Every window call in this class is guarded this way, so a fragment without an activity
        // or dialog skips them.
        if (isDialogReady) {
            setCanceledOnTouchOutside(false)

            // Schedule window resizing after layout is complete.
            view?.let {
                // The listener removes itself after the first pre-draw, so each resume resizes
                // once, after measuring, when measuredWidth and measuredHeight are valid.
                OneShotPreDrawListener.add(it, object : Runnable {
                    override fun run() {
                        resizeDialog(it)
                    }
                })
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dialogRef?.get()?.dismiss()
        // The listener is reached through the weak reference and receives the dialog after the
        // base dismissal has run.
        dismissListenerRef?.get()?.onDismiss(dialog)
    }

    /**
     * Prepare dialog window.
     */
    protected fun setupWindow() = dialog?.window?.let {
        if (isDialogReady) {
            // Android throws if requestFeature comes after the content is set, so this must run
            // before the dialog's content exists.
            it.requestFeature(Window.FEATURE_NO_TITLE)
            // The transparent inset leaves a see-through margin of modal_background_inset_margin
            // pixels around the dialog content.
            it.setBackgroundDrawable(InsetDrawable(
                    ColorDrawable(Color.TRANSPARENT),
                    resources.getDimensionPixelSize(
                            R.dimen.modal_background_inset_margin)))
        }
    }

    protected open fun onDialogBackPressed() {}

    protected fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
        if (isDialogReady) {
            dialog?.setCanceledOnTouchOutside(canceledOnTouchOutside)
        }
    }

    val isDialogReady: Boolean
        get() = activity != null && isAdded && dialog != null

    override fun onDestroyView() {
        super.onDestroyView()
        onContentReady()
    }

    /**
     * Called from [onDestroyView].
     */
    open fun onContentReady() {}

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener) {
        // Held strongly as well, so the listener stays alive until the dismiss callback fires.
        dismissListener = onDismissListener
        dismissListenerRef = WeakReference(onDismissListener)
    }

    /**
     * Resizes the window to the measured size of [hostView] plus the padding of its root view.
     */
    open fun resizeDialog(hostView: View) {
        // Example: a host measured at 300x200 with 16 px of root padding on every side gives a
        // window of 332x232.
        val dialogRootView = hostView.rootView
        this@BaseDialogFragment.setFragmentWindowSize(
                hostView.measuredWidth + dialogRootView.paddingLeft + dialogRootView.paddingRight,
                hostView.measuredHeight + dialogRootView.paddingTop + dialogRootView.paddingBottom)
    }

    fun showDialog(manager: FragmentManager?, tag: String) {
        // With a null manager nothing happens. The commit is asynchronous, so the dialog is not
        // shown when this returns.
        manager?.let {
            val ft = it.beginTransaction()
            ft.add(this, tag)
            ft.commit()
        }
    }
}
