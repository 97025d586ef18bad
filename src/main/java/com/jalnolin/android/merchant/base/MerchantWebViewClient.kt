package com.jalnolin.android.merchant.base

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalnolin.android.merchant.curbside.util.LocaleUtils

/**
 * This class takes responsibility for Web View configuration and request interception for client side
 */
abstract class MerchantWebViewClient(private val authorizationHeader: String?,
									 private val userAgentHeaderValue: String,
									 private val urlClickListener: UrlClickListener) : WebViewClient() {

	companion object {
		private val logTag = MerchantWebViewClient::class.java.name ?: ""
	}

	/**
	 * Read once at construction, so a later locale change is not picked up.
	 */
	private val acceptLanguageHeader: String = LocaleUtils.getAcceptLanguageHeader()

	/**
	 * Contains url specific callback methods
	 */
	fun interface UrlClickListener {
		fun onUrlClicked(url: Uri)
	}

	/**
	 * Applies the settings used with this client to the given WebView
	 * @param webView The web view to configure
	 */
	@SuppressLint("SetJavaScriptEnabled")
	open fun configureWebView(webView: WebView?) {
		webView?.run {
			webChromeClient = WebChromeClient()
			setLayerType(View.LAYER_TYPE_SOFTWARE, null)
			// Together with LOAD_NO_CACHE and app cache off, pages always come from the network.
			clearCache(true)
			isVerticalScrollBarEnabled = false
			settings?.run {
				javaScriptEnabled = true
				// Force use of our user agent for WebView requests
				userAgentString = userAgentHeaderValue
				builtInZoomControls = true
				displayZoomControls = false
				javaScriptCanOpenWindowsAutomatically = true
				cacheMode = WebSettings.LOAD_NO_CACHE
				setAppCacheEnabled(false)
				allowUniversalAccessFromFileURLs = false
				allowFileAccessFromFileURLs = false
				domStorageEnabled = true
			}
		}
	}

	/**
	 * Gets our request headers that need to be added to all requests
	 * @return A map of header pairs to be added to requests
	 */
	fun getRequestHeaders(): Map<String, String> {
		// A new map is built on each call, so callers may change it freely.
		val headers = mutableMapOf<String, String>()
		addRequestHeaders(headers)

		return headers
	}

	private fun addRequestHeaders(headers: MutableMap<String, String>) {
		Log.d(logTag, "Adding required request headers")
		headers.apply { 
			put("Accept-Language", acceptLanguageHeader)
			// User agent is also set on the WebView settings in configureWebView
			put("User-Agent", userAgentHeaderValue)
			// The header is left out when no authorization value was given.
			authorizationHeader?.let { 
				put("Authorization", it)
			}
		}
	}

	/**
	 * Used to intercept top level requests and report them to the listener
	 * @param view current view
	 * @param url the target of the request being requested for loading
	 * @return false if url should continue loading into WebView, true to cancel loading
	 */
	override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
		// WebView calls the WebResourceRequest overload only above M, so each URL is handled by
		// exactly one overload.
		return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			// Newer versions are handled by the WebResourceRequest overload
			false
		}
		else {
			handleUrl(Uri.parse(url))
		}
	}

	override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
		return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			false
		}
		else {
			handleUrl(request.url)
		}
	}

	/**
	 * Returning null lets the WebView load every resource itself.
	 */
	override fun shouldInterceptRequest(view: WebView, wrr: WebResourceRequest): WebResourceResponse? {
		return null
	}

	/**
	 * The listener is told about every non-null URL, but loading continues; true, which cancels
	 * loading, is returned only when the uri is null.
	 */
	private fun handleUrl(uri: Uri?) = uri.also {
		Log.d(logTag, "new URL: $it")
		it?.run {
			urlClickListener.onUrlClicked(this)
		}
	} == null
}
