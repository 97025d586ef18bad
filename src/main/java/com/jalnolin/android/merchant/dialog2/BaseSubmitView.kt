/*
 * Base layout for views with one submit button: subclasses assign submitButton and implement
 * onSubmit, and the loading helpers keep the button disabled while its spinner shows.
 */
package com.jalnolin.android.merchant.dialog2

import android.content.Context
import android.widget.LinearLayout
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

abstract class BaseSubmitView(context: Context?) : LinearLayout (context) {
    @JvmField
    var submitButton: ProgressIndicatorButton? = null

    abstract fun onSubmit()

    private fun updateSubmitEnabled (enabled: Boolean) {
        submitButton?.isEnabled = enabled
    }

    protected fun setSubmitEnabled (enabled: Boolean) {
        submitButton?.isEnabled = enabled
    }

    protected fun setSubmitLoading (loading: Boolean) {
        submitButton?.setLoading(loading)
        // Disabling while loading blocks repeated submits.
        updateSubmitEnabled(!loading)
    }

    fun resetSubmitLoading () {
        setSubmitLoading(false)
    }
}
