/*
 * Drives the login screen of the on-board flow, where the user picks phone or email login. The
 * argument from newInstance decides whether the email form opens at once or the screen starts in
 * the loading state. The partner option is removed on devices that DeviceInfoHelper does not
 * report as MDM. showLoginOptionsState is the shared return point for both hide callbacks, and
 * each forward state change calls super, hides the two option buttons and makes the partner button
 * unclickable. Most lookups use view?., so calls made after the view is gone are skipped; the
 * partner listener uses requireView instead.
 */
package com.jalnolin.android.merchant.onboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.helpsupport.HelpCenterSource
import com.jalnolin.android.merchant.util.DeviceInfoHelper
import com.jalnolin.android.merchant.util.ViewUtils
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.invisible
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class LoginFragment : OnBoardFragment() {

  public override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_on_board_login, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    setUpListeners()
    val shouldPromptEmailCard = arguments?.getBoolean(SHOULD_PROMPT_EMAIL_CARD) ?: false
    // setLoading(false) runs before the form opens so the phone option button is not left in its
    // loading state behind the form.
    if (shouldPromptEmailCard) {
      setLoading(false)
      showEmailLoginForm()
    } else {
      setLoading(true)
    }
    // With no context attached, the partner option stays visible.
    context?.let {
      if (!DeviceInfoHelper.isMdmDevice(it)) {
        hidePartnerOption()
      }
    }
  }

  override fun getPinEntryDescription(): String {
      return getString(R.string.ob_phone_login_desc)
    }

  /**
   * Resets to the option choice: cards are hidden, loading is cleared, both option buttons are
   * shown and the partner button is clickable again, then the keyboard left from typing is
   * dismissed.
   */
  private fun showLoginOptionsState() {
    hideLoginCards()
    setLoading(false)
    setLoginOptionsVisible(true)
    setPartnerOptionClickable(true)
    ViewUtils.hideKeyboard(requireView().findViewById<ImageView>(R.id.brandText))
  }

  override fun hidePhoneLogin() {
    showLoginOptionsState()
  }

  override fun hideEmailLogin() {
    showLoginOptionsState()
  }

  /**
   * Only clickability changes and the button stays visible, so while a card is open it is shown
   * but ignores taps.
   */
  private fun setPartnerOptionClickable(clickable: Boolean) {
    val partnerBtn =
      view?.findViewById<ProgressIndicatorButton>(R.id.becomePartnerOptionButton)
    partnerBtn?.isClickable = clickable
  }

  private fun hidePartnerOption() {
    val divider =
      view?.findViewById<View>(R.id.divider)
    divider?.hide()
    val partnerBtn =
      view?.findViewById<ProgressIndicatorButton>(R.id.becomePartnerOptionButton)
    partnerBtn?.hide()
  }

  override fun setUpListeners() {
    super.setUpListeners()
    // Despite the variable name this is the phone option button; tapping it asks for phone login
    // and logs leaving email login.
    val emailBtn = view?.findViewById<ProgressIndicatorButton>(R.id.activateByPhoneOptionButton)
    emailBtn?.setOnClickListener {
      requestPhoneLogin()
      logEmailLoginExited()
    }
    val loginByEmailBtn = view?.findViewById<ProgressIndicatorButton>(R.id.activateWithEmailOptionButton)
    loginByEmailBtn?.setOnClickListener {
      showEmailLoginForm()
      logEmailLoginEntered()
    }
    requireView().findViewById<ProgressIndicatorButton>(
      R.id.becomePartnerOptionButton
    ).setOnClickListener {
      (activity as OnBoardActivity).showHelpSupport(HelpCenterSource.BECOME_A_PARTNER)
      logScreenViewed()
    }
  }

  override fun showOnBoardError(onBoardError: OnBoardError) {
    super.showOnBoardError(onBoardError)
    setLoginOptionsVisible(false)
    setPartnerOptionClickable(false)
  }

  override fun showEmailLoginForm() {
    super.showEmailLoginForm()
    setLoginOptionsVisible(false)
    setPartnerOptionClickable(false)
  }

  override fun showPhoneVerification(phoneNum: String, pin: String) {
    super.showPhoneVerification(phoneNum, pin)
    setLoginOptionsVisible(false)
    setPartnerOptionClickable(false)
  }

  private fun setLoginOptionsVisible(visible: Boolean) {
    val byPhone = view?.findViewById<ProgressIndicatorButton>(R.id.activateByPhoneOptionButton)
    byPhone?.showOrHide(visible)
    val byEmail = view?.findViewById<ProgressIndicatorButton>(R.id.activateWithEmailOptionButton)
    byEmail?.showOrHide(visible)
  }

  /**
   * The phone option button always mirrors the loading flag. When loading, the error card, the
   * login cards and the email option go away. When not loading, nothing is shown again, which is
   * why showLoginOptionsState follows with setLoginOptionsVisible(true).
   */
  override fun setLoading(loading: Boolean) {
    val view = this.view?.findViewById<ProgressIndicatorButton>(R.id.activateByPhoneOptionButton)
    view?.setLoading(loading)
    if (loading) {
      setErrorCardVisible(false)
      hideLoginCards()
      val emailBtn =
        this.view?.findViewById<ProgressIndicatorButton>(R.id.activateWithEmailOptionButton)
      emailBtn?.invisible()
    }
  }

  companion object {
    fun newInstance(shouldPromptEmailCard: Boolean): LoginFragment {
      val loginFragment = LoginFragment()
      val args = Bundle()
      args.putBoolean(SHOULD_PROMPT_EMAIL_CARD, shouldPromptEmailCard)
      loginFragment.arguments = args
      return loginFragment
    }

    private const val SHOULD_PROMPT_EMAIL_CARD = "SHOULD_PROMPT_EMAIL_CARD"
  }
}
