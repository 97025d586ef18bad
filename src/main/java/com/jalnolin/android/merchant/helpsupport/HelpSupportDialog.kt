/*
 * Shows the help center page for a HelpCenterSource in a WebView, with a title and an optional
 * support phone number. newInstance stores the source name, title resource and number in
 * arguments. onViewCreated reads them back, sizes the window, fills the labels, then sets up the
 * web view and the close controls. The host context must implement HelpSupportListener, as checked
 * in onAttach. Closing, dismissing and long clicks on the number are passed to that listener.
 */
package com.jalnolin.android.merchant.helpsupport

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.base.MerchantWebViewClient
import com.jalnolin.android.merchant.service.util.MerchantPreferences
import com.jalnolin.android.merchant.util.AppVersionUtils
import com.jalnolin.android.merchant.util.ViewUtils
import com.jalnolin.android.merchant.util.extensions.hide
import com.jalnolin.android.merchant.util.extensions.setFragmentWindowSize
import com.jalnolin.android.merchant.util.extensions.show
import javax.inject.Inject

class HelpSupportDialog : BaseDialogFragment() {


    companion object {

        val TAG: String = HelpSupportDialog::class.java.name ?: ""

        /**
         * The source is stored by its enum name, and onViewCreated restores it with valueOf.
         */
        fun newInstance(source: HelpCenterSource, titleResource: Int, supportNum: String): HelpSupportDialog {
            val dialog = HelpSupportDialog()
            val args = Bundle()
            args.putString("KEY_SOURCE", source.name)
            args.putInt("KEY_TITLE_RESOURCE", titleResource)
            args.putString("KEY_SUPPORT_NUMBER", supportNum)
            dialog.arguments = args
            return dialog
        }
    }

    @Inject internal lateinit var analyticsLogWrapper: AnalyticsTracker

    @Inject internal lateinit var sharedPrefs: MerchantPreferences

    private var listener: HelpSupportListener? = null
    private lateinit var helpCenterSource: HelpCenterSource

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.layout_dialog_help_center, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing source falls back to NAV_DRAWER, which loads that entry's page.
        helpCenterSource = HelpCenterSource.valueOf(arguments?.getString("KEY_SOURCE")
                ?: HelpCenterSource.NAV_DRAWER.name)
        setupWindow()

        val merchantSupportNum = requireView().findViewById<TextView>(ViewIds.merchantSupportNumberLabel)
        if (merchantSupportNum != null) {
            // A missing or empty number hides the label; otherwise it is formatted into
            // hs_merchant_support_number.
            val phoneNumber = arguments?.getString("KEY_SUPPORT_NUMBER", "")
            if (TextUtils.isEmpty(phoneNumber)) {
                merchantSupportNum.hide()
            } else {
                merchantSupportNum.text = getString(R.string.hs_merchant_support_number, phoneNumber)
                merchantSupportNum.show()
            }
        }

        val helpTitle = requireView().findViewById<TextView>(ViewIds.helpSupportDialogTitle)
        // The fallback title applies only when arguments is null, because getInt returns 0 for a
        // missing key; newInstance always stores a title.
        helpTitle.text = getString(arguments?.getInt("KEY_TITLE_RESOURCE")
                ?: R.string.hs_title_help_and_support)

        setupHelpCenterWebView()
        setupCloseControls()
    }

    /**
     * Back steps through the web view's history first, and asks the listener to dismiss only when
     * no earlier page remains.
     */
    override fun onDialogBackPressed() {
        super.onDialogBackPressed()
        if (view?.findViewById<WebView>(ViewIds.helpCenterWebView) != null &&
                requireView().findViewById<WebView>(ViewIds.helpCenterWebView).canGoBack()) {
            requireView().findViewById<WebView>(ViewIds.helpCenterWebView).goBack()
        } else {
            listener?.onDismissed(helpCenterSource)
        }
    }

    /**
     * Takes twice each margin from the display size; for example, a width of 1280 px with an 80 px
     * margin gives 1280 − 160 = 1120 px. It does nothing until isDialogReady is true.
     */
    override fun resizeDialog(view: View) {
        if (isDialogReady) {
            val metrics = ViewUtils.getDisplayMetrics(activity)
            val dimensionWidth: Int = resources.getDimensionPixelSize(R.dimen.modal_large_outer_horizontal_margin)
            val dimensionHeight: Int = resources.getDimensionPixelSize(R.dimen.modal_large_outer_vertical_margin)
            val windowWidth = metrics.widthPixels - (2 * dimensionWidth)
            val windowHeight = metrics.heightPixels - (2 * dimensionHeight)
            setFragmentWindowSize(windowWidth, windowHeight)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast is rethrown with a message naming the context and this dialog, so a host that
        // does not implement the listener fails at attach time.
        listener = try {
            context as HelpSupportListener
        } catch (e: ClassCastException) {
            throw ClassCastException(context.toString() + " must implement " + HelpSupportListener::class.java.simpleName + " on " + this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.application as MerchantApplication).appComponent.inject(this)
    }

    /**
     * Passes the stored access token as the authorization header value and the app user agent to
     * the client, and routes taps on links to analytics.
     */
    private fun setupHelpCenterWebView() {
        val accessToken = sharedPrefs.knapsackAccessToken
        val info = AppVersionUtils.getUserAgent(context)
        val urlClickListener = object : MerchantWebViewClient.UrlClickListener {
            override fun onUrlClicked(uri: Uri) {
                trackLinkClick(uri)
            }
        }
        val webViewClient = HelpCenterWebViewClient(accessToken, info, urlClickListener)
        // The client is configured, which clears cookies, before it is attached and before
        // loadUrl, so the first page loads with the new settings.
        webViewClient.configureWebView(requireView().findViewById(ViewIds.helpCenterWebView))
        requireView().findViewById<WebView>(ViewIds.helpCenterWebView).webViewClient = webViewClient

        val url: String = helpCenterSource.url
        requireView().findViewById<WebView>(ViewIds.helpCenterWebView).loadUrl(url)
    }

    private fun setupCloseControls() {
        requireView().findViewById<ImageView>(ViewIds.closeHelpCardImage).setOnClickListener {
            listener?.onDismissed(helpCenterSource)
        }
        // Consumes the long click by returning true.
        requireView().findViewById<TextView>(ViewIds.merchantSupportNumberLabel).setOnLongClickListener {
            listener?.onSupportNumberLongClick()
            true
        }
    }

    /**
     * Link taps are tagged with the WEBVIEW source plus the tapped uri, not with the source that
     * opened the dialog.
     */
    private fun trackLinkClick(uri: Uri) {
        val builder = HelpCenterDetails.Builder(HelpCenterSource.WEBVIEW)
        builder.withUri(uri)
        val details = builder.build()
        analyticsLogWrapper.trackHelpLinkTapped(details)
    }

    /**
     * Implemented by the hosting context; onDismissed receives the source the dialog was opened
     * with.
     */
    interface HelpSupportListener {
        fun onDismissed(helpCenterSource: HelpCenterSource)
        fun onSupportNumberLongClick()
    }
}
