/*
 * Partner store web client that passes token, user agent and click listener unchanged to
 * MerchantWebViewClient and adds nothing.
 */
package com.jalnolin.android.merchant.partnerstore

import com.jalnolin.android.merchant.base.MerchantWebViewClient

class PartnerStoreWebClient(
    authToken: String?,
    userAgentHeaderValue: String,
    urlClickListener: MerchantWebViewClient.UrlClickListener
) : MerchantWebViewClient(authToken, userAgentHeaderValue, urlClickListener)
