/*
 * Carries the knapsack product UUID that IssuesRequest attaches as supplemental info when one is
 * given.
 */
package com.jalnolin.android.merchant.service.model.issue;

import com.google.gson.annotations.SerializedName;

class SupplementalInfo {

    @SerializedName("knapsack_product_uuid")
    String mKnapsackProductUuid;

    public SupplementalInfo(String knapsackProductUuid) {

        this.mKnapsackProductUuid = knapsackProductUuid;
    }
}
