/*
 * API exception for a rejected SKU price update. It is built from the SKU id with code 406, and
 * its message appends that id to a fixed text.
 */
package com.jalnolin.android.merchant.service.model.exception;

public class KnapsackThresholdException extends MerchantApiException {

    private final static String KNAPSACK_THRESHOLD_ERROR_MSG = "Failed to update SKU Price as it crosses the threshold level";
    public static final int KNAPSACK_THRESHOLD_ERROR_HTTP_CODE = 406;

    private String mSkuId;

    public KnapsackThresholdException(String skuId) {
        super(KNAPSACK_THRESHOLD_ERROR_MSG, KNAPSACK_THRESHOLD_ERROR_HTTP_CODE);
        mSkuId = skuId;
    }

    @Override
    public String getMessage() {
        // For skuId "A12" this ends with "for SKU ID: A12"; a null id prints as "null".
        return KNAPSACK_THRESHOLD_ERROR_MSG + " for SKU ID: " + mSkuId;
    }
}
