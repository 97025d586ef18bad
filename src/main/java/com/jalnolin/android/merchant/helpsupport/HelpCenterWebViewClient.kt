/*
 * Configures the help center web view like its base client, but first removes all stored cookies.
 */
package com.jalnolin.android.merchant.helpsupport

import android.webkit.CookieManager
import android.webkit.WebView
import com.jalnolin.android.merchant.base.MerchantWebViewClient

class HelpCenterWebViewClient(@Suppress("SameParameterValue") authorizationHeaderValue: String?,
                                       userAgentHeaderValue: String,
                                       urlClickListener: MerchantWebViewClient.UrlClickListener)
    : MerchantWebViewClient(authorizationHeaderValue, userAgentHeaderValue, urlClickListener) {

    /**
     * Passes no callback to removeAllCookies; flush then persists the cleared cookie store.
     */
    private fun clearCookies() {
        val cookieManager: CookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
    }

    override fun configureWebView(webView: WebView?) {
        // Cookies are cleared before the base configuration runs, so each configured web view
        // starts without earlier session cookies.
        clearCookies()
        super.configureWebView(webView)
    }
}
