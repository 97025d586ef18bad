/*
 * API exception whose only constructor sets code 404. getMessage returns the constant message,
 * whatever text the superclass stored.
 */
package com.jalnolin.android.merchant.service.model.exception;

public class InvalidKnapsackProductException extends MerchantApiException {

    public final static int KNAPSACK_INVALID_PRODUCT_ERROR_HTTP_CODE = 404;

    private final static String KNAPSACK_ERROR_MSG = "No knapsack product found in the catalog";

    public InvalidKnapsackProductException() {
        super(KNAPSACK_ERROR_MSG, KNAPSACK_INVALID_PRODUCT_ERROR_HTTP_CODE);
    }

    @Override
    public String getMessage() {
        return KNAPSACK_ERROR_MSG;
    }
}
