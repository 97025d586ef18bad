/*
 * Shows a help page in a WebView inside the orders screen frame. The intent carries a source name
 * and an optional link, and setupWebView turns them into a URL. It then builds a
 * HelpCenterWebViewClient from the stored access token and the app's user agent, loads the page
 * with that client's headers, and records the visit through the view model. Links the client
 * reports as clicked go to viewModel.openWebView.
 */
package com.jalnolin.android.merchant.helpsupport

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import androidx.lifecycle.ViewModelProviders
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.base.MerchantWebViewClient
import com.jalnolin.android.merchant.base.OrdersBaseActivity
import com.jalnolin.android.merchant.helpsupport.dialog.HelpSupportDialogFragment
import com.jalnolin.android.merchant.util.AppVersionUtils

/**
 * The help center screen of the navigation drawer: the help page of the source that opened it (or
 * a given link) in a WebView, with the orders chrome around it. Back steps through the page history
 * before it leaves the screen.
 */
class HelpSupportActivity : OrdersBaseActivity() {

    private val viewModel by lazy { ViewModelProviders.of(this).get(HelpSupportViewModel::class.java) }

    override fun getNavigation(): DashboardViewModel = viewModel

    override fun getAnalyticsScreenName(): String = className

    override fun injectDependencies() {
        // The view lookups in onCreate and setupWebView read this layout, so it has to be set
        // before they run.
        setContentView(R.layout.activity_help_support)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWebView()
        // Contact support and app feedback live in the help options dialog.
        findViewById<android.view.View>(ViewIds.helpSupportButton).setOnClickListener {
            HelpSupportDialogFragment.createInstance().showDialog(supportFragmentManager, HelpSupportDialogFragment.getTag())
        }
    }

    private fun setupWebView() {
        // A missing source extra falls back to NAV_DRAWER. A name that matches no HelpCenterSource
        // makes valueOf throw IllegalArgumentException.
        val source = HelpCenterSource.valueOf(intent.getStringExtra(EXTRA_SOURCE) ?: HelpCenterSource.NAV_DRAWER.name)
        // A given link takes precedence over the source's own URL, but the source is still what
        // gets tracked below.
        val url = intent.getStringExtra(EXTRA_LINK) ?: source.url
        val webView = findViewById<WebView>(ViewIds.helpCenterWebView)
        val webClient = HelpCenterWebViewClient(
            sharedPrefs.knapsackAccessToken,
            AppVersionUtils.getUserAgent(this),
            MerchantWebViewClient.UrlClickListener { uri -> viewModel.openWebView(uri) }
        )
        // The client configures the view and is installed before loadUrl, so the first page load
        // already goes through it and carries its headers.
        webClient.configureWebView(webView)
        webView.webViewClient = webClient
        webView.loadUrl(url, webClient.getRequestHeaders())
        viewModel.trackHelpCenterEvent(source, Uri.parse(url))
    }

    /**
     * Each back press first steps one page back in the WebView history. The activity's normal back
     * handling runs only once the view has no page to go back to.
     */
    override fun onBackPressed() {
        val webView = findViewById<WebView>(ViewIds.helpCenterWebView)
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    companion object FACTORY {
        private const val EXTRA_SOURCE = "EXTRA_HELP_CENTER_SOURCE"
        /**
         * createIntent puts this extra even when the link is null. getStringExtra then returns
         * null, and setupWebView falls back to the source's URL.
         */
        private const val EXTRA_LINK = "EXTRA_HELP_CENTER_LINK"
        private val className = HelpSupportActivity::class.java.name ?: ""

        /**
         * The same as createIntent without a link.
         */
        fun newIntent(context: Context, source: HelpCenterSource): Intent = createIntent(context, source)

        /**
         * Opens the help page of [source], or [link] when one is given.
         */
        @JvmOverloads
        fun createIntent(context: Context, source: HelpCenterSource, link: String? = null): Intent =
            Intent(context, HelpSupportActivity::class.java)
                .putExtra(EXTRA_SOURCE, source.name)
                .putExtra(EXTRA_LINK, link)
    }
}
