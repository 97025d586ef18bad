/*
 * Inflates the store-settings alert layout into a NavButtonLayout and fills its title, message and
 * two buttons from an ErrorType. Click handling is attached only inside bindAlertDialog, so the
 * buttons do nothing until that call. Each click then forwards to whichever AlertDialogListener
 * was stored last.
 */
package com.jalnolin.android.merchant.storesettings

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.ActionCallback
import com.jalnolin.android.merchant.base.NavButtonLayout
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

/**
 * AlertDialogView is a implementation of a Dialog shown over other Views.
 *
 * An ErrorType model containing the title and message shown in this Dialog is expected.
 */
class AlertDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : NavButtonLayout(context, attrs, defStyleAttr) {

    /**
     * Read inside the click lambdas at click time, so calling bindAlertDialog again swaps the
     * target without stacking listeners.
     */
    private var listener: AlertDialogListener? = null

    init {
        // attachToRoot is true, so the layout's views become children of this view and the later
        // findViewById calls resolve against them.
        LayoutInflater.from(context).inflate(
            R.layout.layout_store_settings_alert,
            this, true
        )
    }

    /**
     * Assign positive/negative button callbacks
     */
    private fun bindButtonListeners() {
        // Setting a new OnClickListener replaces the old one, so repeated binding leaves exactly
        // one handler per button.
        findViewById<ProgressIndicatorButton>(ViewIds.alertDialogPositiveButton)
            .setOnClickListener { listener?.onPositiveClicked() }
        findViewById<ProgressIndicatorButton>(ViewIds.alertDialogNegativeButton)
            .setOnClickListener { listener?.onNegativeClicked() }
    }

    /**
     * Bind the UI callback and the Dialog data used for display
     */
    fun bindAlertDialog(eventListener: AlertDialogListener, alertDialogUseCase: ErrorType) {
        super.setNavIcon(null, null)

        listener = eventListener

        // Title and title color are optional; when either is null the view keeps whatever text or
        // color it already shows.
        alertDialogUseCase.title?.let {
            findViewById<TextView>(ViewIds.alertDialogTitle).text = context.getString(it)
        }
        alertDialogUseCase.titleTextColor?.let {
            // ContextCompat.getColor turns the color resource id into an ARGB int before it is
            // applied.
            findViewById<TextView>(ViewIds.alertDialogTitle).setTextColor(ContextCompat.getColor(context, it))
        }
        // The message is read without a null check, unlike the title and button texts.
        findViewById<TextView>(ViewIds.alertDialogMessage).text = context.getString(alertDialogUseCase.message)

        // A null button text leaves the layout's own label in place.
        alertDialogUseCase.positiveButtonText?.let { textRes ->
            findViewById<ProgressIndicatorButton>(ViewIds.alertDialogPositiveButton).let {
                it.text = context.getString(textRes)
            }
        }
        alertDialogUseCase.negativeButtonText?.let { textRes ->
            findViewById<ProgressIndicatorButton>(ViewIds.alertDialogNegativeButton).let {
                it.text = context.getString(textRes)
            }
        }

        // Listeners are attached after the listener field is set, so the first click already
        // reaches the new listener.
        bindButtonListeners()
    }

    /**
     * Only the positive button shows the loading state; the negative button is never changed here.
     */
    fun setButtonsLoading(loading: Boolean) {
        findViewById<ProgressIndicatorButton>(ViewIds.alertDialogPositiveButton).setLoading(loading)
    }

    interface AlertDialogListener: ActionCallback {
        fun onPositiveClicked()
        fun onNegativeClicked()
    }
}
