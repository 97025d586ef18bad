package com.jalnolin.android.merchant.service.model.exception;

import java.io.IOException;

/**
 * Simple wrapper for an exception when attempting to deserialize json (i.e. with Gson).
 */
public class DeserializeJsonException extends IOException {

    /**
     * Extends IOException, so it can be thrown from any method that declares IOException, such as
     * Gson stream reading.
     */
    public DeserializeJsonException() {
        super();
    }

    public DeserializeJsonException(String message) {
        super(message);
    }

    public DeserializeJsonException(String message, Throwable cause) {
        super(message, cause);
    }

    public DeserializeJsonException(Throwable cause) {
        super(cause);
    }
}
