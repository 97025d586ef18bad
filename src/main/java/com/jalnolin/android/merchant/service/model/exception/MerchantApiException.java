/*
 * Base checked exception for merchant API failures, adding a numeric code that subclasses can
 * assign directly. The code stays 0 unless the message-and-code constructor or a subclass sets it.
 */
package com.jalnolin.android.merchant.service.model.exception;

public class MerchantApiException extends Exception {
    protected int code;

    public int getCode() {
        return code;
    }

    public MerchantApiException() {
        super();
    }

    public MerchantApiException(String message) {
        super(message);
    }

    public MerchantApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public MerchantApiException(Throwable cause) {
        super(cause);
    }

    public MerchantApiException(String message,
                                int code) {
        super(message);
        this.code = code;
    }
}
