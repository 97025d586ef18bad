/*
 * Hosts a partner store web page inside a WebView that shares the activity-scoped dashboard view
 * model. On create, the toolbar overlay is cleared. The page is then loaded through a web client
 * that carries the stored access token and the app's user agent. After that, banner events from
 * the view model are bound to the banner view. Back presses walk the WebView's history before
 * leaving the activity.
 */
package com.jalnolin.android.merchant.partnerstore

import android.annotation.SuppressLint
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
import com.jalnolin.android.merchant.toolbar.MerchantBannerView
import com.jalnolin.android.merchant.util.AppVersionUtils
import com.jalnolin.android.merchant.util.EventObserver

class PartnerStoreActivity : OrdersBaseActivity() {

    /**
     * Returns the single lazily created, activity-scoped viewModel, so banner observation and
     * navigation share one instance.
     */
    override fun getNavigation(): DashboardViewModel = requireViewModel()
    private val viewModel by lazy { ViewModelProviders.of(this).get(DashboardViewModel::class.java) }
    /**
     * The analytics screen name is the fully qualified class name.
     */
    override fun getAnalyticsScreenName(): String {
        return className
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        val webView: WebView = findViewById(ViewIds.partnerStoreWebView)
        val authorizationToken = sharedPrefs.knapsackAccessToken
        val userAgentHeaderValue = AppVersionUtils.getUserAgent(this)
        val webClient = PartnerStoreWebClient(
            authorizationToken,
            userAgentHeaderValue,
            object : MerchantWebViewClient.UrlClickListener {
                override fun onUrlClicked(uri: Uri) {
                    this@PartnerStoreActivity.onUrlClicked(uri)
                }
            }
        )

        // The client configures the WebView and is installed before loadUrl, so the first page
        // load already goes through it.
        webClient.configureWebView(webView)
        webView.webViewClient = webClient
        val url = "https://jalnolin-merchant-store-prod.myshopify.com"
        // Sends the client's request headers explicitly with the initial page request.
        webView.loadUrl(url, webClient.getRequestHeaders())
    }

    private fun observeBanner() {
        getNavigation().banner.observe(this, EventObserver {
            val view = findViewById<MerchantBannerView>(ViewIds.bannerView)
            view.bindConfig(this, it)
        })
    }

    private fun onUrlClicked(url: Uri) {
        // Clicked links are not handled.
    }

    /**
     * Removes the toolbar overlay indicator, then loads the store page; onCreate calls it once.
     */
    private fun clearOverlay() {
        toolbar.setOverlayIndicatorView(null)
        setupWebView()
    }

    override fun onBackPressed() {
        val webView: WebView = findViewById(ViewIds.partnerStoreWebView)
        // Goes back within the page history first; Back leaves the activity only when there is no
        // history left.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * setupWebView and observeBanner look views up by id, so the layout set in injectDependencies
     * must be in place before clearOverlay runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        clearOverlay()
        observeBanner()
    }

    override fun injectDependencies() {
        setContentView(R.layout.activity_partner_store)
    }

    private fun requireViewModel() = viewModel

    companion object {

        private val className = PartnerStoreActivity::class.java.name ?: ""

        fun createIntent(fromActivity: Context) = Intent(fromActivity, PartnerStoreActivity::class.java)
    }
}
