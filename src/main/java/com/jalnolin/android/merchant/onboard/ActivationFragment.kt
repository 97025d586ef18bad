/*
 * Drives the activation screen of the on-board flow. A flag placed in the arguments by newInstance
 * decides whether the alternate login card or the email button is shown at start. After that, each
 * base-class state change (error, email form, phone verification) calls super first and then sets
 * only the email button and the alternate login card. Every lookup goes through requireView, so
 * these methods must run only while the view exists.
 */
package com.jalnolin.android.merchant.onboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.helpsupport.HelpCenterSource
import com.jalnolin.android.merchant.util.extensions.showOrHide
import com.jalnolin.android.merchant.widgets.ProgressIndicatorButton

class ActivationFragment : OnBoardFragment() {

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_on_board_activation, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // Missing arguments, as when the fragment is built without newInstance, read as false, so the
    // email button path is chosen.
    val showFirstPlayStoreLogin = arguments?.getBoolean(SHOW_FIRST_PLAY_STORE_LOGIN) ?: false
    setAlteredLoginCardVisible(showFirstPlayStoreLogin)
    setEmailButtonVisible(!showFirstPlayStoreLogin)
    setUpListeners()
    setClosePhoneLoginVisible(false)
    setLoading(true)
  }

  override fun getPinEntryDescription(): String = getString(R.string.ob_phone_activation_desc)

  /**
   * Left empty, so a request to hide phone login leaves this screen's cards as they are.
   */
  override fun hidePhoneLogin() {}
  /**
   * Returns to the choice state: the email button comes back while the login cards and the
   * alternate card are hidden.
   */
  override fun hideEmailLogin() {
    setEmailButtonVisible(true)
    setLoginCardsVisible(false)
    setAlteredLoginCardVisible(false)
  }

  override fun setUpListeners() {
    super.setUpListeners()

    requireView().findViewById<ProgressIndicatorButton>(
      R.id.activateWithEmailButton
    ).setOnClickListener {
      showEmailLoginForm()
      logEmailLoginEntered()
    }
    // The cast throws if the host is not an OnBoardActivity. The same holds for the Play Store
    // login button below, which calls showLogin on the activity with false.
    requireView().findViewById<ProgressIndicatorButton>(
      R.id.becomePartnerOptionButton
    ).setOnClickListener {
      (activity as OnBoardActivity).showHelpSupport(HelpCenterSource.BECOME_A_PARTNER)
      logScreenViewed()
    }
    requireView().findViewById<ProgressIndicatorButton>(
      R.id.firstPlayStoreLoginButton
    ).setOnClickListener {
      (activity as OnBoardActivity).showLogin(false)
    }
  }

  override fun showOnBoardError(onBoardError: OnBoardError) {
    super.showOnBoardError(onBoardError)
    setEmailButtonVisible(false)
    setAlteredLoginCardVisible(false)
  }

  override fun showEmailLoginForm() {
    super.showEmailLoginForm()
    setEmailButtonVisible(false)
    setAlteredLoginCardVisible(false)
  }

  override fun showPhoneVerification(phoneNum: String, pin: String) {
    super.showPhoneVerification(phoneNum, pin)
    setEmailButtonVisible(true)
    setAlteredLoginCardVisible(false)
  }

  private fun setEmailButtonVisible(visible: Boolean) {
    requireView().findViewById<ProgressIndicatorButton>(R.id.activateWithEmailButton).showOrHide(visible)
  }

  private fun setAlteredLoginCardVisible(visible: Boolean) {
    requireView().findViewById<ConstraintLayout>(R.id.alteredLoginCard).showOrHide(visible)
  }

  /**
   * Only loading=true acts, hiding the email button, the error card and the login cards. Passing
   * false changes nothing here, so those views stay hidden until a later state change shows them.
   */
  override fun setLoading(loading: Boolean) {
    if (loading) {
      setEmailButtonVisible(false)
      setErrorCardVisible(false)
      hideLoginCards()
    }
  }

  companion object {
    /**
     * Use this rather than the bare constructor so the flag is stored in the arguments, which the
     * framework keeps when it re-creates the fragment.
     */
    fun newInstance(showFirstPlayStoreLogin: Boolean): ActivationFragment {
      val activationFragment = ActivationFragment()
      val args = Bundle()
      args.putBoolean(SHOW_FIRST_PLAY_STORE_LOGIN, showFirstPlayStoreLogin)
      activationFragment.arguments = args
      return activationFragment
    }

    private const val SHOW_FIRST_PLAY_STORE_LOGIN = "SHOW_FIRST_PLAY_STORE_LOGIN"
  }
}
