/*
 * Pairs two flags, fromChangeJobOptionDialog and isCallMade, as one immutable value.
 */
package com.jalnolin.android.merchant.jobs.manifest

data class DidMerchantCallBuyerData(
    val fromChangeJobOptionDialog: Boolean,
    val isCallMade: Boolean
)
