package com.jalnolin.android.merchant.service.model.exception;

/**
 * Indicates need to retry auth.
 */
public class RetryAuthException extends MerchantApiException {
}
