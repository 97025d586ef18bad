/*
 * Signals a failed authentication call, carrying a message such as one of the two constants and a
 * caller-supplied numeric code.
 */
package com.jalnolin.android.merchant.service.model.exception;

public class AuthenticationException extends MerchantApiException {
    public static final String GENERIC_FAILURE = "Authentication Failed";
    public static final String NO_CREDENTIALS = "No credentials submitted for authentication";

    public AuthenticationException(String message, int code) {
        super(message);
        this.code = code;
    }
}
