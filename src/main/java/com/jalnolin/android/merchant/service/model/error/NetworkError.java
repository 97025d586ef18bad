/*
 * Carries an error code and message for a failed network call, with factories for the 401 and 500
 * cases. A null code falls back to 500, and equality and hashing use both code and message.
 */
package com.jalnolin.android.merchant.service.model.error;

public class NetworkError {

    public static final Integer ERROR_CODE_NO_INTERNET_CONNECTION = -1;
    public static final Integer ERROR_CODE_DEFAULT_CATCH_ALL = 500;
    public static final Integer ERROR_CODE_UNAUTHORIZED = 401;
    public static final Integer ERROR_CODE_NOT_FOUND = 404;
    public static final Integer ERROR_CODE_PRECONDITION_REQUIRED = 412;
    public static final Integer ERROR_CODE_TOO_MANY_REQUESTS = 429;

    /**
     * This default of 500 is kept when the constructor receives a null code.
     */
    private Integer code = ERROR_CODE_DEFAULT_CATCH_ALL;
    private String message;

    public static NetworkError authError(String message) {
        return new NetworkError(ERROR_CODE_UNAUTHORIZED, message);
    }

    public static NetworkError defaultError(String message) {
        return new NetworkError(ERROR_CODE_DEFAULT_CATCH_ALL, message);
    }

    public NetworkError(Integer code, String message) {
        if (code != null) {
            this.code = code;
        }
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NetworkError)) {
            return false;
        }
        NetworkError otherError = (NetworkError) other;
        // Codes are compared with equals rather than ==, because boxed Integers outside the small
        // cached range are distinct objects even when their values are equal.
        return code.equals(otherError.code) && message.equals(otherError.message);
    }

    @Override
    public int hashCode() {
        int result = code.hashCode();
        result = 31 * result + message.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "NetworkError{" +
                "code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
