/*
 * Shows a configurable alert dialog whose whole look is carried in its argument Bundle. Builder
 * collects options and build() passes them to createInstance, which writes each one under a key.
 * onCreateView picks one of three layouts from two of those keys. onViewCreated then binds the
 * matching view ids and reads every key back to set the text, gravity, button visibility and
 * styles, the close or back icon and the optional circular image. Button taps go to the listener
 * from setButtonListener and then either dismiss the dialog or put the tapped button into its
 * loading state. showCircleImage is set in onCreateView and read in onViewCreated, so those
 * callbacks must run in that order, which the fragment lifecycle provides.
 */
package com.jalnolin.android.merchant.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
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
import com.jalnolin.android.merchant.util.AlertDialogUseCase
import com.jalnolin.android.merchant.util.DrawableBuilder
import com.jalnolin.android.merchant.util.extensions.applyButtonStyle
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.setButtonStyleByName
import com.jalnolin.android.merchant.util.extensions.setCustomerImage
import com.jalnolin.android.merchant.util.extensions.setIcon
import com.jalnolin.android.merchant.util.extensions.show
import com.jalnolin.android.merchant.util.extensions.showDialogAllowingStateLoss
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.view.ButtonStyle
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Alert dialog driven entirely by its argument Bundle. Build it through Builder so every key
 * written in createInstance is present when onViewCreated reads it back.
 */
class AlertDialogFragment2 : DialogFragment() {

    private lateinit var titleTextView: TextView
    private lateinit var messageTextView: TextView
    private lateinit var closeButton: ImageView
    private lateinit var positiveButton: ProgressIndicatorButton
    private lateinit var negativeButton: ProgressIndicatorButton

    /**
     * Written only in onCreateView from the arguments. It stays false when arguments is null, so
     * onViewCreated then binds the default-layout ids.
     */
    private var showCircleImage = false

    /**
     * Held only in memory and never written to the arguments, so a fragment recreated by the
     * system starts with this null. Every use goes through ?., so taps then only dismiss or show
     * loading.
     */
    private var buttonListener: AlertDialogButtonListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Removes the platform title bar so only the layout's own title view shows. requestFeature
        // has to run before the dialog's content is set, which is why it is called right after the
        // dialog is created.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Layout precedence is circle image, then stacked buttons, then the default layout. A null
        // arguments also falls back to the default layout.
        return arguments?.let {
            // onViewCreated reads this field to pick view ids, so it must be set here before it runs.
            showCircleImage =
                it.getBoolean(
                    KEY_SHOW_CIRCLE_IMAGE_VIEW,
                    false
                )
            when {
                showCircleImage -> inflater.inflate(
                    R.layout.layout_alert_dialog_v2_with_image,
                    container,
                    false
                )
                it.getBoolean(KEY_SHOW_STACKED_BUTTONS, false) -> inflater.inflate(
                    R.layout.layout_alert_dialog_stacked_v2,
                    container,
                    false
                )
                else -> inflater.inflate(R.layout.layout_alert_dialog_v2, container, false)
            }
        } ?: inflater.inflate(R.layout.layout_alert_dialog_v2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.let {
            it.window?.run {
                // The transparent window background leaves only the inflated layout visible,
                // without the default dialog frame.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                attributes.windowAnimations = R.style.DefaultDialogAnimations
            }
            // Combined with isCancelable = false from createInstance, neither a tap outside nor
            // back cancels the dialog, so it closes only through dismiss() calls such as those
            // wired to its buttons.
            it.setCanceledOnTouchOutside(false)
        }

        when {
            // These ids must match the layout inflated in onCreateView. The stacked layout is looked up with
            // the same ids as the default layout.
            showCircleImage -> {
                titleTextView =
                    view.findViewById(ViewIds.dialogWithImageTitle)
                messageTextView =
                    view.findViewById(ViewIds.dialogWithImageMessage)
                closeButton = view.findViewById(ViewIds.dialogWithImageCloseButton)
                positiveButton =
                    view
                        .findViewById(ViewIds.dialogWithImagePositiveButton)
                negativeButton =
                    view
                        .findViewById(ViewIds.dialogWithImageNegativeButton)
            }
            else -> {
                titleTextView = view.findViewById(ViewIds.dialogTitle)
                messageTextView = view.findViewById(ViewIds.dialogMessage)
                closeButton = view.findViewById(ViewIds.dialogCloseButton)
                positiveButton =
                    view
                        .findViewById(ViewIds.dialogPositiveButton)
                negativeButton =
                    view
                        .findViewById(ViewIds.dialogNegativeButton)
            }
        }

        // When arguments is null nothing below is configured, and dismiss() is called instead.
        arguments?.apply {
            // decide if we want to center align for title and description (body) TextViews
            val isCenterLayout = getBoolean(KEY_CENTER_TITLE_MESSAGE, false)

            // A missing title, or one stored as null, reads back as an empty string, never null.
            titleTextView.text = getString(KEY_ALERT_TITLE, "")
            titleTextView.gravity = if (isCenterLayout) {
                Gravity.CENTER_HORIZONTAL
            } else {
                Gravity.START
            }

            // getString with a default returns that default for a null stored value too, so a null
            // message from Builder becomes "" and the message view is hidden.
            getString(KEY_ALERT_MSG, "").let { alertMessage: String ->
                messageTextView.showOrHide(alertMessage.isNotEmpty())
                messageTextView.text = alertMessage
                messageTextView.gravity = if (isCenterLayout) {
                    Gravity.CENTER_HORIZONTAL
                } else {
                    Gravity.START
                }
            }

            // Defaults to true when the key is absent, the same default Builder uses.
            val dismissOnButtonClick = getBoolean(KEY_DISMISS_ON_BUTTON_CLICK, true)

            // An empty or null label hides the positive button. Builder's null reads back as ""
            // because of the default.
            getString(KEY_POSITIVE_BUTTON_LABEL, "").let {
                if (it.isEmpty()) {
                    positiveButton.hide()
                } else {
                    positiveButton.show()
                    positiveButton.setText(it)
                    // The style travels as the enum name and is turned back into a style by
                    // setButtonStyleByName, with PRIMARY_LIGHT used when no name was stored.
                    getString(KEY_POSITIVE_BUTTON_STYLE, ButtonStyle.PRIMARY_LIGHT.name).let {
                        positiveButton.setButtonStyleByName(it)
                    }
                    // The listener is told first, then handleButtonClick either dismisses or
                    // switches this button to loading.
                    positiveButton.setOnClickListener { button: View ->
                        buttonListener?.onPositiveClick()
                        handleButtonClick(
                            button as ProgressIndicatorButton,
                            dismissOnButtonClick
                        )
                    }
                }
            }

            val disableNegativeButton = getBoolean(KEY_DISABLE_NEGATIVE_BUTTON, false)
            // Unlike the positive label, this read has no default. A null label (the Builder
            // default, or after setNegativeButtonEnabled(false)) takes the ?: branch and hides the
            // button, and an empty string hides it inside the let.
            getString(KEY_NEGATIVE_BUTTON_LABEL)?.let {
                if (it.isEmpty()) {
                    negativeButton.hide()
                } else {
                    negativeButton.show()
                    negativeButton.setText(it)

                    // A disabled negative button stays visible with the grey-out style, and below
                    // it gets no click listener, so tapping it reaches neither the listener nor
                    // handleButtonClick.
                    if (disableNegativeButton) {
                        negativeButton.applyButtonStyle(ButtonStyle.PRIMARY_GREY_OUT)
                    } else {
                        // createInstance stores null when no negative style was given, and the
                        // read then falls back to PRIMARY_LIGHT.
                        getString(KEY_NEGATIVE_BUTTON_STYLE, ButtonStyle.PRIMARY_LIGHT.name).let {
                            negativeButton.setButtonStyleByName(it)
                        }
                    }

                    if (!disableNegativeButton) {
                        negativeButton.setOnClickListener { button: View ->
                            buttonListener?.onNegativeClick()
                            handleButtonClick(
                                button as ProgressIndicatorButton,
                                dismissOnButtonClick
                            )
                        }
                    }
                }
            } ?: negativeButton.hide()

            val showClose = getBoolean(KEY_SHOW_CLOSE_BUTTON, false)
            val showBack = getBoolean(KEY_SHOW_BACK_BUTTON, false)
            // Both flags share the one closeButton view, and when both are set the close icon
            // wins. For example, showClose = false and showBack = true gives ic_back, with the
            // same dismiss-then-notify handler.
            if (showClose || showBack) {
                closeButton.show()
                closeButton.setImageResource(if (showClose) R.drawable.ic_close else R.drawable.ic_back)

                // An oval background built from the button's own context, with a default fill and
                // a ripple tint colour.
                val closeButtonDrawable =
                    DrawableBuilder.createOval(closeButton.context).apply {
                        setDefaultColor(ContextCompat.getColor(closeButton.context, R.color.button_light_default))
                        setTintColor(ContextCompat.getColor(closeButton.context, R.color.background_ripple))
                    }.build()
                closeButton.background = closeButtonDrawable
                closeButton.setOnClickListener {
                    // Unlike the positive and negative buttons, dismiss() runs here before the listener
                    // is notified.
                    dismiss()
                    buttonListener?.onCloseClick()
                }
            } else {
                closeButton.hide()
            }

            // The ?.apply skips all image setup when the inflated layout has no view with this id.
            view.findViewById<CircleImageView>(
                ViewIds.circleImageView
            )?.apply {
                // Reads the same flag that chose the image layout in onCreateView, so the view is
                // shown only in that case.
                val isShowImage = getBoolean(KEY_SHOW_CIRCLE_IMAGE_VIEW, false)
                showOrHide(isShowImage)
                if (isShowImage) {
                    val imageUrl = getString(KEY_IMAGE_URL)
                    val imageLabel = getString(KEY_IMAGE_LABEL)
                    val backgroundColor = getInt(KEY_IMAGE_BACKGROUND_COLOR, 0)
                    val drawableResource = getInt(KEY_DRAWABLE_RES, 0)
                    // A nonzero drawable resource takes priority over URL and label. 0 is
                    // Builder's unset value, so setImage(url = u, backgroundColor = c) with
                    // drawableRes left at 0 goes to setCustomerImage.
                    when {
                        drawableResource != 0 -> setIcon(
                            context,
                            backgroundColor,
                            drawableResource
                        )
                        else -> setCustomerImage(
                            context,
                            imageLabel,
                            imageUrl,
                            backgroundColor
                        )
                    }
                }
            }
        } ?: dismiss()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Routes through showDialogAllowingStateLoss instead of the base show, and a null tag is
        // passed as an empty string.
        manager.showDialogAllowingStateLoss(this, tag ?: "")
    }

    /**
     * The keys are private, so only createInstance writes them and only this class's callbacks
     * read them back.
     */
    companion object Factory {
        private const val KEY_ALERT_MSG = "KEY_ALERT_MSG"
        private const val KEY_ALERT_TITLE = "KEY_ALERT_TITLE"
        private const val KEY_POSITIVE_BUTTON_STYLE = "KEY_POSITIVE_BUTTON_STYLE"
        private const val KEY_POSITIVE_BUTTON_LABEL = "KEY_POSITIVE_BUTTON_LABEL"
        private const val KEY_NEGATIVE_BUTTON_STYLE = "KEY_NEGATIVE_BUTTON_STYLE"
        private const val KEY_NEGATIVE_BUTTON_LABEL = "KEY_NEGATIVE_BUTTON_LABEL"
        private const val KEY_DISMISS_ON_BUTTON_CLICK = "KEY_DISMISS_ON_BUTTON_CLICK"
        private const val KEY_SHOW_CLOSE_BUTTON = "KEY_SHOW_CLOSE_BUTTON"
        private const val KEY_SHOW_BACK_BUTTON = "KEY_SHOW_BACK_BUTTON"
        private const val KEY_SHOW_CIRCLE_IMAGE_VIEW = "KEY_SHOW_CIRCLE_IMAGE_VIEW"
        private const val KEY_IMAGE_URL = "KEY_IMAGE_URL"
        private const val KEY_IMAGE_LABEL = "KEY_IMAGE_LABEL"
        private const val KEY_DRAWABLE_RES = "KEY_DRAWABLE_RES"
        private const val KEY_IMAGE_BACKGROUND_COLOR = "KEY_IMAGE_BACKGROUND_COLOR"
        private const val KEY_SHOW_STACKED_BUTTONS = "KEY_SHOW_STACKED_BUTTONS"
        private const val KEY_CENTER_TITLE_MESSAGE = "KEY_CENTER_TITLE_MESSAGE"
        private const val KEY_DISABLE_NEGATIVE_BUTTON = "KEY_DISABLE_NEGATIVE_BUTTON"

        /**
         * Every option is written under a key that onViewCreated reads back with its own default. A key added
         * here needs a matching read there.
         */
        private fun createInstance(
            title: String,
            message: String?,
            positiveButtonStyle: ButtonStyle,
            positiveButtonLabel: String?,
            negativeButtonStyle: ButtonStyle?,
            negativeButtonLabel: String?,
            dismissOnButtonClick: Boolean,
            showCloseButton: Boolean,
            showBackButton: Boolean,
            showCircleImage: Boolean,
            imageUrl: String?,
            imageLabel: String?,
            imageDrawableRes: Int,
            imageBackgroundColor: Int,
            showStackedButton: Boolean,
            centerTitleMessage: Boolean,
            disableNegativeButton: Boolean
        ): AlertDialogFragment2 =
            AlertDialogFragment2()
                .apply {
                    // Turns off cancelling by back press and outside touch for the dialog's whole
                    // lifetime.
                    isCancelable = false
                    arguments = (
                        Bundle().apply {
                            putString(KEY_ALERT_MSG, message)
                            putString(KEY_ALERT_TITLE, title)
                            putString(KEY_POSITIVE_BUTTON_STYLE, positiveButtonStyle.name)
                            putString(KEY_POSITIVE_BUTTON_LABEL, positiveButtonLabel)
                            // May be null. onViewCreated then uses PRIMARY_LIGHT.
                            putString(KEY_NEGATIVE_BUTTON_STYLE, negativeButtonStyle?.name)
                            putString(KEY_NEGATIVE_BUTTON_LABEL, negativeButtonLabel)
                            putBoolean(KEY_DISMISS_ON_BUTTON_CLICK, dismissOnButtonClick)
                            putBoolean(KEY_SHOW_CLOSE_BUTTON, showCloseButton)
                            putBoolean(KEY_SHOW_BACK_BUTTON, showBackButton)
                            putBoolean(KEY_SHOW_CIRCLE_IMAGE_VIEW, showCircleImage)
                            putString(KEY_IMAGE_URL, imageUrl)
                            putString(KEY_IMAGE_LABEL, imageLabel)
                            putInt(KEY_DRAWABLE_RES, imageDrawableRes)
                            putInt(KEY_IMAGE_BACKGROUND_COLOR, imageBackgroundColor)
                            putBoolean(KEY_SHOW_STACKED_BUTTONS, showStackedButton)
                            putBoolean(KEY_CENTER_TITLE_MESSAGE, centerTitleMessage)
                            putBoolean(KEY_DISABLE_NEGATIVE_BUTTON, disableNegativeButton)
                        }
                    )
                }
    }

    /**
     * Call this on the built instance before it is shown. Because the listener isn't in the
     * arguments, a recreated instance needs it set again to keep getting clicks.
     */
    fun setButtonListener(buttonListener: AlertDialogButtonListener) {
        this.buttonListener = buttonListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // region helper methods
    private fun handleButtonClick(button: ProgressIndicatorButton, dismissOnButtonClick: Boolean) {
        // When dismissOnButtonClick is false the dialog stays open and the tapped button shows
        // loading. Nothing in this class clears that loading state or dismisses afterwards.
        if (dismissOnButtonClick) {
            dismiss()
        } else {
            button.setLoading(true)
        }
    }

    /**
     * Collects options in mutable fields whose defaults match the ones onViewCreated falls back
     * to. Each setter returns this for chaining, and build() hands every field to createInstance
     * in parameter order.
     */
    class Builder(private var title: String) {

        private var message: String? = null
        private var positiveButtonStyle = ButtonStyle.PRIMARY_LIGHT
        /**
         * No setter exists for this, so only the use-case constructor fills it. With the
         * title-only constructor it stays null and the dialog shows no positive button.
         */
        private var positiveButtonLabel: String? = null
        private var negativeButtonStyle: ButtonStyle? = null
        private var negativeButtonLabel: String? = null
        private var dismissOnButtonClick = true
        private var showCloseButton = false
        private var showBackButton = false

        // Image View Variables
        private var showCircleImage = false
        private var imageUrl: String? = null
        private var imageLabel: String? = null
        private var imageDrawableRes = 0
        private var imageBackgroundColor = 0

        private var showStackedButtons = false
        private var centerTitleMessage = false

        private var disableNegativeButton = false

        /**
         * Instantiates a Builder using text extracted from an AlertDialogUseCase definition
         *
         * @param context used to fetch text from resources
         * @param alertDialogUseCase use case (predefined value combination of what to show depending on use)
         */
        constructor(context: Context, alertDialogUseCase: AlertDialogUseCase) : this(
            context.getString(alertDialogUseCase.title)
        ) {
            // The message is optional in the use case. It is resolved only when present; otherwise
            // it stays null and the message view is hidden.
            alertDialogUseCase.message?.let {
                message =
                    context.getString(alertDialogUseCase.message!!)
            }
            positiveButtonLabel = context.getString(alertDialogUseCase.positiveButtonText)
            positiveButtonStyle = alertDialogUseCase.positiveButtonStyle
            // The negative text is optional. Leaving it null makes onViewCreated hide the negative
            // button.
            alertDialogUseCase.negativeButtonText?.let {
                negativeButtonLabel = context.getString(it)
            }
            negativeButtonStyle = alertDialogUseCase.negativeButtonStyle
        }

        fun setMessage(text: String): Builder {
            message = text
            return this
        }

        /**
         * Passing false clears the label so the negative button is hidden. Passing true changes
         * nothing, so it cannot bring back a label cleared earlier.
         */
        fun setNegativeButtonEnabled(enabled: Boolean): Builder {
            if (!enabled) {
                negativeButtonLabel = null
            }
            return this
        }

        fun showCloseButton(): Builder {
            showCloseButton = true
            return this
        }

        fun showBackButton(): Builder {
            showBackButton = true
            return this
        }

        /**
         * Turns on the image layout. A nonzero drawableRes is drawn as an icon on backgroundColor;
         * otherwise url and label go to setCustomerImage.
         */
        fun setImage(
            url: String? = null,
            label: String? = null,
            backgroundColor: Int,
            drawableRes: Int = 0
        ): Builder {
            showCircleImage = true
            imageUrl = url
            imageLabel = label
            imageBackgroundColor = backgroundColor
            imageDrawableRes = drawableRes
            return this
        }

        fun showStackedButtons(): Builder {
            showStackedButtons = true
            return this
        }

        /**
         * Centers both the title and the message, not only the title.
         */
        fun centerTitle(): Builder {
            centerTitleMessage = true
            return this
        }

        /**
         * Keeps the negative button visible but greyed and without a click listener, unlike
         * setNegativeButtonEnabled(false), which hides it.
         */
        fun disableNegativeButton(): Builder {
            disableNegativeButton = true
            return this
        }

        fun dismissOnButtonClick(dismiss: Boolean): Builder {
            dismissOnButtonClick = dismiss
            return this
        }

        fun build(): AlertDialogFragment2 =
            Factory.createInstance(
                title,
                message,
                positiveButtonStyle,
                positiveButtonLabel,
                negativeButtonStyle,
                negativeButtonLabel,
                dismissOnButtonClick,
                showCloseButton,
                showBackButton,
                showCircleImage,
                imageUrl,
                imageLabel,
                imageDrawableRes,
                imageBackgroundColor,
                showStackedButtons,
                centerTitleMessage,
                disableNegativeButton
            )
    }
}
