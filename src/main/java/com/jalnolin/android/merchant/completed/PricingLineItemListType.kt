/*
 * Keeps the element type of a pricing line item list so Gson can deserialize it.
 */
package com.jalnolin.android.merchant.completed

import com.google.gson.reflect.TypeToken
import com.jalnolin.android.merchant.service.model.Job

class PricingLineItemListType : TypeToken<List<Job.PricingLineItem>>() {
}
