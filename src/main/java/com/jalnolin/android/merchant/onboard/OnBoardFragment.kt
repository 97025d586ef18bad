/*
 * A base fragment runs the merchant onboarding login screen. It switches between an email and
 * password card, a phone PIN card and an error card. The host context must implement
 * OnBoardFragmentEvents: onAttach casts it, and later steps hand it login attempts, phone login
 * requests, form enabling, screen dimming and analytics builders. Email input is checked locally,
 * the username is saved to preferences and then passed to the host. Subclasses supply the loading
 * display and the hiding of each login path, and setUpListeners wires the views' click, editor and
 * text listeners.
 */
package com.jalnolin.android.merchant.onboard

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.annotation.CallSuper
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.BaseFragment
import com.jalnolin.android.merchant.curbside.util.LocaleUtils
import com.jalnolin.android.merchant.onboard.OnBoardError.ON_BOARD_INTENT_API_FAILURE
import com.jalnolin.android.merchant.onboard.OnBoardError.ON_BOARD_MERCHANT_NOT_FOUND_FAILURE
import com.jalnolin.android.merchant.util.AppPreferences
import com.jalnolin.android.merchant.util.ViewUtils
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.setAfterTextChangedListener
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.util.extensions.showOrInvisible
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_onboard.*

abstract class OnBoardFragment : BaseFragment() {

    // Set in onAttach, so any use before the fragment attaches throws
    // UninitializedPropertyAccessException.
    private lateinit var onBoardFragmentEventsCallback: OnBoardFragmentEvents

    // Both injected fields are filled in onCreate through the application's appComponent and are
    // not usable before that.
    @Inject lateinit var sharedPrefs: AppPreferences

    @Inject lateinit var analyticsLogWrapper: AnalyticsTracker

    // Filled by storeCredentials with the phoneNum passed to showPhoneVerification; an empty
    // argument keeps the previous value.
    private var email: String = ""

    // Holds the pin from showPhoneVerification, kept under the same rule as the field above.
    private var password: String = ""

    // Must be implemented by the context this fragment attaches to
    interface OnBoardFragmentEvents {

        fun initiatePhoneLogin(isRetry: Boolean = false)

        fun onLoginAttempt(email: String, password: String)

        fun newAnalyticsBuilder(): OnBoardEvent.Builder

        fun getSupportNumber(): String

        fun setFormEnabled(enabled: Boolean = true)

        fun setScreenDimmed(dimmed: Boolean)
    }

    @CallSuper
    override fun onAttach(ctx: Context) {
        super.onAttach(ctx)
        // The cast failure is rethrown with the context and fragment named, so a host without the
        // interface fails at attach time instead of at its first callback.
        onBoardFragmentEventsCallback = try {
            ctx as OnBoardFragmentEvents
        } catch (e: ClassCastException) {
            throw ClassCastException("$ctx must implement ${OnBoardFragmentEvents::class.java.simpleName} on $this")
        }
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.application as MerchantApplication).appComponent.inject(this)
    }

    @CallSuper
    open fun showEmailLoginForm() {
        // Showing the email card also hides the keyboard, the loading state, the error card and
        // the pin card.
        setLoginCardsVisible(true)
        loginButton.setLoading(false)
        // The host form stays disabled while this card is open; the closeEmailLogin listener
        // enables it again.
        onBoardFragmentEventsCallback.setFormEnabled(false)
        sharedPrefs.lastSignedInUsername.let {
            // The run block picks the view to focus: with a saved username it fills the email
            // field and moves on to passwordInput, otherwise it stays on emailInput. The click
            // also fires the listener from setUpListeners that updates the login button.
            emailInput.run {
                if (!TextUtils.isEmpty(it)) {
                    setText(it)
                    passwordInput
                } else {
                    this
                }
            }.also {
                it.performClick()
                ViewUtils.showKeyboard(it)
            }
        }
    }

    @CallSuper
    open fun showPhoneVerification(phoneNum: String, pin: String) {
        // Because empty arguments do not overwrite the fields, hasCredentials checks the stored
        // pair, which may still hold values from an earlier call.
        storeCredentials(phoneNum, pin)
        // Guard against a missing phone number or pin by showing an error.
        if (hasCredentials()) {
            setLoginCardsVisible(false)
            phoneNumberTitle?.text =
                    getString(
                            R.string.ob_phone_activation_title,
                            LocaleUtils.formatPhoneNumber(phoneNum)
                    )
            pinEntryDesc?.text = getPinEntryDescription()

            // The digit boxes are filled only for a pin of exactly four characters, e.g. "1234"
            // puts 1, 2, 3 and 4 in order; any other length leaves them as they were.
            if (pin.length == 4) {
                pinDigitOne?.text = pin[0].toString()
                pinDigitTwo?.text = pin[1].toString()
                pinDigitThree?.text = pin[2].toString()
                pinDigitFour?.text = pin[3].toString()
            }
        } else {
            showOnBoardError(ON_BOARD_INTENT_API_FAILURE)
        }
    }

    private fun updateLoginButtonState(enabled: Boolean) {
        // The button's visibility changes only while it is not visible, so once shown it stays;
        // every caller in this class passes true.
        if (loginButton.visibility != View.VISIBLE) {
            loginButton.showOrHide(enabled)
        }

        // Untrimmed text counts here, so whitespace alone enables the button, while
        // attemptEmailLogin trims it and validation then reports an empty password.
        loginButton.isEnabled = (passwordInput.text.toString().isNotEmpty())
    }

    private fun storeCredentials(email: String, password: String) {
        if (!TextUtils.isEmpty(email)) {
            this.email = email
        }
        if (!TextUtils.isEmpty(password)) {
            this.password = password
        }
    }

    private fun hasCredentials(): Boolean {
        return (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password))
    }

    protected fun requestPhoneLogin(isRetry: Boolean = false) {
        // Loading is shown before the host starts the phone login, and the retry flag is passed
        // through unchanged.
        setLoading(true)
        onBoardFragmentEventsCallback.initiatePhoneLogin(isRetry)
    }

    abstract fun getPinEntryDescription(): String?

    abstract fun hidePhoneLogin()

    abstract fun hideEmailLogin()

    abstract fun setLoading(isLoading: Boolean)

    private fun attemptEmailLogin() {
        val email = emailInput.text.toString().trim()
        val pass = passwordInput.text.toString().trim()

        if (validateCredentials(email, pass)) {
            loginButton.setLoading(true)
            sharedPrefs.lastSignedInUsername = email
            onBoardFragmentEventsCallback.onLoginAttempt(email, pass)
        }
    }

    private fun validateCredentials(email: String, pass: String): Boolean {
        // Both checks always run so that both fields can show errors together; old errors are
        // cleared first so a corrected field loses its message.
        var success = true
        emailContainerTil.error = null
        passwordContainerTil.error = null

        if (TextUtils.isEmpty(email)) {
            emailContainerTil.error = getString(R.string.ob_error_empty_email)
            success = false
        }
        if (TextUtils.isEmpty(pass)) {
            passwordContainerTil.error = getString(R.string.ob_error_empty_password)
            success = false
        }

        return success
    }

    @CallSuper
    protected open fun setUpListeners() {
        closeEmailLogin.setOnClickListener {
            hideEmailLogin()
            onBoardFragmentEventsCallback.setFormEnabled(true)
        }
        closePhoneLogin.setOnClickListener {
            hidePhoneLogin()
        }

        retryWithEmailButton.setOnClickListener {
            // The retry buttons undim the screen that showOnBoardError may have dimmed.
            onBoardFragmentEventsCallback.setScreenDimmed(false)
            showEmailLoginForm()
            logEmailLoginEntered()
        }
        retryWithPhoneButton.setOnClickListener {
            onBoardFragmentEventsCallback.setScreenDimmed(false)
            requestPhoneLogin(true)
            logEmailLoginExited()
        }
        loginButton.setOnClickListener {
            attemptEmailLogin()
        }

        passwordInput.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> attemptEmailLogin()
            }
            // Any action other than Done is ignored, and returning false leaves the action
            // unconsumed.
            return@setOnEditorActionListener false
        }

        emailInput.setOnClickListener {
            updateLoginButtonState(true)
        }
        passwordInput.setOnClickListener {
            updateLoginButtonState(true)
        }

        passwordInput.setAfterTextChangedListener {
            updateLoginButtonState(true)
        }
    }

    @CallSuper
    protected open fun setLoginCardsVisible(isVisible: Boolean) {
        ViewUtils.hideKeyboard(closeEmailLogin)
        setLoading(false)
        setErrorCardVisible(false)

        // The two cards are exclusive: true shows the email card and hides the pin card, false
        // does the reverse.
        pinLoginCard?.showOrHide(!isVisible)
        emailLoginCard?.showOrHide(isVisible)
    }

    @CallSuper
    open fun showOnBoardError(onBoardError: OnBoardError) {
        hideLoginCards()
        setLoading(false)
        setErrorCardVisible(true)

        // Set the title and desc
        loginErrorTitleTv.text = getString(onBoardError.errorTitle)
        // Only the merchant-not-found description has the host's support number formatted into it.
        loginErrorDescriptionTv.text = when (onBoardError) {
            ON_BOARD_MERCHANT_NOT_FOUND_FAILURE -> {
                getString(onBoardError.errorDesc, onBoardFragmentEventsCallback.getSupportNumber())
            }
            else -> {
                getString(onBoardError.errorDesc)
            }
        }
        // Set the button texts and visibility
        retryWithPhoneButton.visibility = onBoardError.phoneButtonText?.let {
            // A retry button appears only when the error defines text for it; a null text resource
            // leaves it GONE.
            retryWithPhoneButton.text = getString(it)
            View.VISIBLE
        } ?: View.GONE

        retryWithEmailButton.visibility = onBoardError.emailButtonText?.let {
            retryWithEmailButton.text = getString(it)
            View.VISIBLE
        } ?: View.GONE

        // The dimming depends on the error; either retry button sets it back to undimmed.
        onBoardFragmentEventsCallback.setScreenDimmed(onBoardError.shouldDimScreen)
    }

    @CallSuper
    protected open fun setErrorCardVisible(isVisible: Boolean) {
        loginErrorCard?.showOrHide(isVisible)
    }

    @CallSuper
    protected open fun hideLoginCards() {
        pinLoginCard?.hide()
        emailLoginCard?.hide()
    }

    fun isEmailLoginHidden(): Boolean {
        // A missing card also counts as hidden, since null is never equal to View.VISIBLE.
        return emailLoginCard?.visibility != View.VISIBLE
    }

    @CallSuper
    protected open fun logScreenViewed() {
        with(analyticsLogWrapper) {
            // Each log method asks the host for a new builder, so no field set for one event
            // carries over to another.
            val builder = onBoardFragmentEventsCallback.newAnalyticsBuilder()
            trackBecomeAPartnerButtonClicked(builder.build())
        }
    }

    @CallSuper
    protected open fun logEmailLoginEntered() {
        with(analyticsLogWrapper) {
            val builder = onBoardFragmentEventsCallback.newAnalyticsBuilder()
            // The login method is true for the email path and false in logEmailLoginExited for the
            // phone path.
            builder.setLoginMethod(true)
            trackActivateWithEmailClicked(builder.build())
        }
    }

    @CallSuper
    protected open fun logEmailLoginExited() {
        with(analyticsLogWrapper) {
            val builder = onBoardFragmentEventsCallback.newAnalyticsBuilder()
            builder.setLoginMethod(false)
            trackActivateByPhoneClicked(builder.build())
        }
    }

    protected open fun setClosePhoneLoginVisible(isVisible: Boolean) {
        // Invisible keeps the button's layout space, unlike the hide used for the cards.
        closePhoneLogin.showOrInvisible(isVisible)
    }
}
