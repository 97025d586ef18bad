/*
 * Shows the help center page in a WebView and records an analytics event for each link tapped
 * there. newInstance stores which HelpCenterSource opened the dialog by its enum name, and
 * onViewCreated reads it back before sizing the window and loading. loadHelpCenter builds a
 * HelpCenterWebViewClient from the stored access token, the user agent and a click callback,
 * configures the WebView with it and loads the source's URL. Tapped links reported by the client
 * go to logUriEvent, which tags them with the WEBVIEW source. Injection runs in onCreate, so both
 * injected fields are set before onViewCreated uses them.
 */
package com.jalnolin.android.merchant.dialog

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.analytics.AnalyticsTracker
import com.jalnolin.android.merchant.base.BaseDialogFragment
import com.jalnolin.android.merchant.base.MerchantWebViewClient
import com.jalnolin.android.merchant.helpsupport.HelpCenterDetails
import com.jalnolin.android.merchant.helpsupport.HelpCenterSource
import com.jalnolin.android.merchant.helpsupport.HelpCenterWebViewClient
import com.jalnolin.android.merchant.util.AppVersionUtils
import com.jalnolin.android.merchant.service.util.MerchantPreferences
import javax.inject.Inject

/**
 * Shows the help center in a WebView and logs the links tapped in it.
 */
class HelpSupportDialogFragment : BaseDialogFragment() {

    private lateinit var helpCenterRequestSource: HelpCenterSource

    @Inject
    lateinit var sharedPrefs: MerchantPreferences

    @Inject
    lateinit var analyticsLogWrapper: AnalyticsTracker

    /**
     * Set up WebView, load the help center
     */
    private fun loadHelpCenter() {
        val accessToken = sharedPrefs.knapsackAccessToken
        val webviewUrl = helpCenterRequestSource.url
        val userAgent: String = AppVersionUtils.getUserAgent(context)
        val urlClickListener = MerchantWebViewClient.UrlClickListener { uri ->
            logUriEvent(uri)
        }

        // The client configures the WebView before it is installed and before loadUrl runs, so its
        // settings already apply to the first page load.
        var webViewClient: HelpCenterWebViewClient? = HelpCenterWebViewClient(accessToken, userAgent, urlClickListener)
        webViewClient?.let {
            it.configureWebView(requireView().findViewById<WebView>(ViewIds.merchantSupportWebView))
        }

        requireView().findViewById<WebView>(ViewIds.merchantSupportWebView).apply {
            webViewClient?.let {
                setWebViewClient(it)
            }

            // load the link
            loadUrl(webviewUrl)
        }
    }

    /**
     * Log the tapped uri
     */
    private fun logUriEvent(uri: Uri) {
        // The event is always tagged WEBVIEW, whatever source opened the dialog; only the tapped
        // uri differs between events.
        HelpCenterDetails
            .Builder(HelpCenterSource.WEBVIEW)
            .withUri(uri)
            .build().let {
                analyticsLogWrapper.trackHelpLinkTapped(it)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.dialog_merchant_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // default is from nav drawer source
        helpCenterRequestSource = HelpCenterSource.valueOf(
            arguments?.getString(KEY_SOURCE) ?: HelpCenterSource.NAV_DRAWER.name
        )

        // Must follow the source assignment, because loadHelpCenter reads
        // helpCenterRequestSource.url and the lateinit would throw if unset. valueOf throws for a
        // name outside the enum, but names written by newInstance always match.
        setupWindow()
        loadHelpCenter()

        requireView().findViewById<ImageView>(ViewIds.merchantSupportCloseButton)
            .setOnClickListener { dismiss() }
    }

    override fun resizeDialog(view: View) {
        // isDialogReady comes from BaseDialogFragment. Until it is true the window keeps its
        // current size.
        if (isDialogReady) {
            // Take whole display for Merchant Support dialog
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Injection happens here, before the view callbacks use sharedPrefs and analyticsLogWrapper. A
     * null activity makes the cast to MerchantApplication throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (activity?.application as MerchantApplication).appComponent.inject(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // region companion
    companion object Launcher {
        private const val KEY_SOURCE = "KEY_SOURCE"

        /**
         * The class's fully qualified name, exposed through getTag().
         */
        private val TAG = HelpSupportDialogFragment::class.java.name ?: ""

        /**
         * Stores the source by enum name, which onViewCreated turns back into the enum value with
         * valueOf.
         */
        fun newInstance(helpCenterRequestSource: HelpCenterSource) =
            HelpSupportDialogFragment().apply {
                arguments = (Bundle().apply {
                    putString(KEY_SOURCE, helpCenterRequestSource.name)
                })
            }

        fun getTag(): String = TAG
    }
    // endregion
}
