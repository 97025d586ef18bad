/*
 * Shows a configurable alert dialog whose message, title, title color, button labels and styles,
 * close icon, layout and dismissal behavior are packed into the fragment's argument Bundle by the
 * nested Builder through the private newInstance factory. onCreateView picks the stacked or plain
 * layout from those arguments, and onViewCreated reads the rest and binds the views and click
 * handlers. Clicks reach the caller through an AlertDialogButtonListener. A separate dismiss
 * listener fires only when the dialog closes without a button or close-icon click, which the
 * shared notifyDismiss flag tracks.
 */
package com.jalnolin.android.merchant.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.setButtonStyleByName
import com.jalnolin.android.merchant.util.extensions.showDialogAllowingStateLoss
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.extensions.showOrInvisible
import com.jalnolin.android.merchant.util.ErrorType
import com.jalnolin.android.merchant.view.ButtonStyle
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class AlertDialogFragment: DialogFragment() {

    /**
     * Receives the dialog's dismissal only while notifyDismiss is still true; see onDismiss.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Set through setButtonListener; when null, clicks still run their dismiss or loading step but
     * notify no one.
     */
    private var buttonListener: AlertDialogButtonListener? = null
    /**
     * Starts true and is set false by any button or close-icon click, so onDismiss can tell those
     * closes apart from other dismissals.
     */
    private var notifyDismiss = true

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Drops the platform title bar so only the layout's own title view shows; requestFeature
        // must be called before any content is set, which is why it runs here and not in
        // onViewCreated.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.let {
            // Both layouts must hold the views looked up through ViewIds in onViewCreated; the
            // message view is used without a null check, so it has to exist in either one.
            val useStackedButton = it.getBoolean(KEY_SHOW_STACKED_BUTTONS, false)
            val view: View?
            view = if (useStackedButton) {
                inflater.inflate(R.layout.layout_alert_dialog_stacked, container, false)
            } else {
                inflater.inflate(R.layout.layout_alert_dialog, container, false)
            }
            view?.let { v ->
                return v
            }
        }
        // Reached only when there are no arguments, falling back to the non-stacked layout.
        return inflater.inflate(R.layout.layout_alert_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing Bundle or key both leave the dialog impossible to cancel by back press or
        // outside tap.
        val dismissOutSideTouch = arguments?.getBoolean(KEY_DISMISS_OUTSIDE_TOUCH, false) ?: false

        dialog?.let { dialog ->
            dialog.window?.let { window ->
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.attributes.windowAnimations = R.style.DefaultDialogAnimations
            }
            // isCancelable governs cancelling by back press and setCanceledOnTouchOutside governs
            // outside taps; both follow the same flag.
            isCancelable = dismissOutSideTouch
            dialog.setCanceledOnTouchOutside(dismissOutSideTouch)
        }
        isCancelable = dismissOutSideTouch

        val useCaseName = arguments?.getString(KEY_USE_CASE_NAME, "")
        // The !! makes arguments a precondition: an instance created without them, rather than
        // through the Builder, throws here. When the key is absent, each button click dismisses.
        val dismissOnButtonClick = arguments?.getBoolean(KEY_DISMISS_ON_BUTTON_CLICK,true)!!

        // The message is required; a missing value throws here.
        val alertMsg = arguments?.getString(KEY_ALERT_MSG)!!
        requireView().findViewById<TextView>(ViewIds.alertDialogMessage).text = alertMsg

        val alertTitle = arguments?.getString(KEY_ALERT_TITLE, "")
        // Bundle.getString with a default also returns the default when null was stored. A Builder
        // without setTitle therefore yields an empty title, and the title view is hidden.
        requireView().findViewById<TextView>(ViewIds.alertDialogTitle)?.also { tv ->
            tv.text = alertTitle
            tv.showOrHide(!TextUtils.isEmpty(alertTitle))
        }

        // newInstance always stores this value, and the Builder starts it at -1. The title color
        // is therefore applied only when a caller or ErrorType gave a color resource id, which
        // ContextCompat.getColor resolves.
        val alertTitleTextColor = arguments?.getInt(KEY_ALERT_TITLE_TEXT_COLOR)
        // -1 means no title color was given
        if (alertTitleTextColor != null && alertTitleTextColor != -1) {
            context?.let {
                requireView().findViewById<TextView>(ViewIds.alertDialogTitle)?.let {
                    v -> v.setTextColor(ContextCompat.getColor(it, alertTitleTextColor))
                }
            }
        }

        // Example: a Builder with no setPositiveButton stores a null label, which reads back here
        // as "", so the positive button is hidden; the negative button works the same way.
        val positiveButtonText = arguments?.getString(KEY_POSITIVE_BUTTON_LABEL, "")
        val positiveButton = requireView().findViewById<ProgressIndicatorButton>(ViewIds.alertDialogPositiveButton)
        positiveButton?.let { button ->
            button.setText(positiveButtonText ?: "")
            button.showOrHide(!TextUtils.isEmpty(positiveButtonText))
            // This fallback applies only when the key is missing; newInstance always stores a
            // style, PRIMARY_GREEN for the positive button by default.
            val positiveButtonStyle = arguments?.getString(KEY_POSITIVE_BUTTON_STYLE) ?: ButtonStyle.PRIMARY_LIGHT.name
            button.setButtonStyleByName(positiveButtonStyle)
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    buttonListener?.onPositiveClick()
                    // The listener runs before handleButtonClick, so it is called while the dialog
                    // is still showing. The cast holds because this handler is attached only to a
                    // ProgressIndicatorButton.
                    handleButtonClick(v as ProgressIndicatorButton, dismissOnButtonClick)
                }
            })
        }

        val negativeButtonText = arguments?.getString(KEY_NEGATIVE_BUTTON_LABEL, "")
        val negativeButton = requireView().findViewById<ProgressIndicatorButton>(ViewIds.alertDialogNegativeButton)
        negativeButton?.let { button ->
            button.setText(negativeButtonText ?: "")
            button.showOrHide(!TextUtils.isEmpty(negativeButtonText))
            val negativeButtonStyle = arguments?.getString(KEY_NEGATIVE_BUTTON_STYLE) ?: ButtonStyle.PRIMARY_LIGHT.name
            button.setButtonStyleByName(negativeButtonStyle)
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    buttonListener?.onNegativeClick()
                    handleButtonClick(v as ProgressIndicatorButton, dismissOnButtonClick)
                }
            })
        }

        val closeImageView = requireView().findViewById<ImageView>(ViewIds.alertDialogCloseButton)
        // getBoolean never returns null, so this block runs whenever arguments exist; the elvis
        // branch hides the icon only when there are none.
        arguments?.getBoolean(KEY_SHOW_CLOSE_BUTTON, false)?.let { showClose ->
            closeImageView?.showOrInvisible(showClose)
            closeImageView?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Cleared before dismiss so onDismiss skips the dismiss listener; onCloseClick
                    // is called after dismiss has been requested.
                    notifyDismiss = false
                    this@AlertDialogFragment.dismiss()
                    buttonListener?.onCloseClick()
                }
            })
        } ?: closeImageView?.hide()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Routed through the showDialogAllowingStateLoss extension on FragmentManager; a null tag
        // becomes an empty string.
        manager.showDialogAllowingStateLoss(this, tag ?: "")
    }

    /**
     * Listeners are held in fields, not in the arguments, so an instance the system recreates has
     * none until they are set again.
     */
    fun setButtonListener(alertDialogButtonListener: AlertDialogButtonListener) {
        this.buttonListener = alertDialogButtonListener
    }

    fun setDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    /**
     * The superclass always finishes dismissal first; the external listener hears only about
     * dismissals not caused by a button or the close icon.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (notifyDismiss) {
            dismissListener?.onDismiss(dialog)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * notifyDismiss is cleared in both branches. If the dialog stays open showing the button's
     * loading state, a later dismissal of this instance also skips the dismiss listener. With
     * isDimissOnButtonClick false, closing the dialog is left to other code.
     */
    private fun handleButtonClick(button: ProgressIndicatorButton, isDimissOnButtonClick: Boolean) {
        notifyDismiss = false
        if(isDimissOnButtonClick) dismiss()
        else button.setLoading(true)
    }

    /**
     * The keys are private, so the argument Bundle can only be filled from within this class.
     */
    companion object Factory{
        private const val KEY_ALERT_MSG = "KEY_ALERT_MSG"
        private const val KEY_ALERT_TITLE = "KEY_ALERT_TITLE"
        private const val KEY_ALERT_TITLE_TEXT_COLOR = "KEY_ALERT_TITLE_TEXT_COLOR"
        private const val KEY_POSITIVE_BUTTON_LABEL = "KEY_POSITIVE_BUTTON_LABEL"
        private const val KEY_POSITIVE_BUTTON_STYLE = "KEY_POSITIVE_BUTTON_STYLE"
        private const val KEY_NEGATIVE_BUTTON_LABEL = "KEY_NEGATIVE_BUTTON_LABEL"
        private const val KEY_NEGATIVE_BUTTON_STYLE = "KEY_NEGATIVE_BUTTON_STYLE"
        private const val KEY_DISMISS_OUTSIDE_TOUCH = "KEY_DISMISS_OUTSIDE_TOUCH"
        private const val KEY_SHOW_CLOSE_BUTTON = "KEY_SHOW_CLOSE_BUTTON"
        private const val KEY_USE_CASE_NAME = "KEY_USE_CASE_NAME"
        private const val KEY_DISMISS_ON_BUTTON_CLICK = "KEY_DISMISS_ON_BUTTON_CLICK"
        private const val KEY_SHOW_STACKED_BUTTONS = "KEY_SHOW_STACKED_BUTTONS"

        /**
         * Create a [AlertDialogFragment] with the specified arguments
         *
         * @param message the message to be displayed
         * @param title the message title to be displayed
         * @param positiveButtonStyle the style of the positive button
         * @param positiveButtonLabel the label of the positive button
         */
        private fun newInstance(
            message: String,
            title: String?,
            titleTextColor: Int,
            positiveButtonStyle: ButtonStyle?,
            positiveButtonLabel: String?,
            negativeButtonStyle: ButtonStyle?,
            negativeButtonLabel: String?,
            diamsssOutsideTouch: Boolean,
            dismissOnButtonClick: Boolean,
            showCloseButton: Boolean,
            showStackedButtons: Boolean,
            useCaseName: String?
        ): AlertDialogFragment {
            // Every option is stored, nulls included, so onViewCreated can read each key. A null
            // positive style becomes PRIMARY_GREEN and a null negative style becomes
            // PRIMARY_LIGHT.
            val fragment = AlertDialogFragment()
            val args = Bundle()
            args.apply {
                putString(KEY_ALERT_MSG, message)
                putString(KEY_ALERT_TITLE, title)
                putInt(KEY_ALERT_TITLE_TEXT_COLOR, titleTextColor)
                putString(KEY_POSITIVE_BUTTON_STYLE, positiveButtonStyle?.name ?: ButtonStyle.PRIMARY_GREEN.name)
                putString(KEY_POSITIVE_BUTTON_LABEL, positiveButtonLabel)
                putString(KEY_NEGATIVE_BUTTON_STYLE, negativeButtonStyle?.name ?: ButtonStyle.PRIMARY_LIGHT.name)
                putString(KEY_NEGATIVE_BUTTON_LABEL, negativeButtonLabel)
                putBoolean(KEY_DISMISS_OUTSIDE_TOUCH, diamsssOutsideTouch)
                putBoolean(KEY_DISMISS_ON_BUTTON_CLICK, dismissOnButtonClick)
                putBoolean(KEY_SHOW_CLOSE_BUTTON, showCloseButton)
                putBoolean(KEY_SHOW_STACKED_BUTTONS, showStackedButtons)
                putString(KEY_USE_CASE_NAME, useCaseName)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * A simple builder class for an [AlertDialogFragment]
     */
    class Builder {
        private var title: String? = null
        private var message: String
        private var positiveButtonLabel: String? = null
        private var positiveButtonStyle: ButtonStyle? = null
        private var negativeButtonLabel: String? = null
        private var negativeButtonStyle: ButtonStyle? = null
        /**
         * -1 leaves the title color unset unless an ErrorType supplies one.
         */
        private var titleTextColor: Int = -1
        /**
         * Defaults give a dialog that cannot be cancelled, dismisses on any button click, shows no
         * close icon and uses the non-stacked layout.
         */
        private var diamsssOutsideTouch: Boolean = false
        private var dismissOnButtonClick: Boolean = true
        private var showCloseButton: Boolean = false
        private var showStackedButtons: Boolean = false
        private var useCaseName: String? = null

        constructor(message: String) {
            this.message = message
        }

        /**
         * Resolves the ErrorType's string resource ids with the given context. Each optional part
         * overrides a default only when present, and a button style is taken only together with
         * its label. Example: an ErrorType with a title and positive text but no negative text
         * gives a titled dialog with one visible button, because the null negative label is later
         * read back as empty and hidden. The ErrorType's name becomes the use-case name.
         */
        constructor(context: Context, alertDialogUseCase: ErrorType): this(context.getString(alertDialogUseCase.message)) {
            alertDialogUseCase.title?.let { title = context.getString(it) ?: "" }
            alertDialogUseCase.positiveButtonText?.let {
                positiveButtonLabel = context.getString(it) ?: ""
                positiveButtonStyle = alertDialogUseCase.positiveButtonStyle
            }
            alertDialogUseCase.negativeButtonText?.let {
                negativeButtonLabel = context.getString(it) ?: ""
                negativeButtonStyle = alertDialogUseCase.negativeButtonStyle
            }
            alertDialogUseCase.titleTextColor?.let {
                titleTextColor = it
            }
            useCaseName = alertDialogUseCase.name
        }

        fun setDismissOnButtonClick(dismissOnButtonClick: Boolean): Builder {
            this.dismissOnButtonClick = dismissOnButtonClick
            return this
        }

        fun setDismissOutsideTouch(dismissOutSideTouch: Boolean): Builder {
            diamsssOutsideTouch = dismissOutSideTouch
            return this
        }

        fun setMessage(msg: String): Builder {
            message = msg
            return this
        }

        fun setNegativeButton(label: String, style: ButtonStyle): Builder {
            negativeButtonLabel = label
            negativeButtonStyle = style
            return this
        }

        /**
         * The default style matches newInstance's positive fallback.
         */
        fun setPositiveButton(label: String, style: ButtonStyle = ButtonStyle.PRIMARY_GREEN): Builder {
            positiveButtonLabel = label
            positiveButtonStyle = style
            return this
        }

        /**
         * Only turns the option on; the Builder has no way to turn it back off.
         */
        fun setShowCloseButton(): Builder {
            showCloseButton = true
            return this
        }

        /**
         * Selects the stacked layout in onCreateView; like the close icon, it cannot be turned off
         * again.
         */
        fun setShowStackedButtons(): Builder {
            showStackedButtons = true
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        /**
         * Each call builds a new fragment from the current settings, so one Builder can produce
         * several dialogs.
         */
        fun build(): AlertDialogFragment = newInstance(
            message,
            title,
            titleTextColor,
            positiveButtonStyle,
            positiveButtonLabel,
            negativeButtonStyle,
            negativeButtonLabel,
            diamsssOutsideTouch,
            dismissOnButtonClick,
            showCloseButton,
            showStackedButtons,
            useCaseName
        )
    }
}
