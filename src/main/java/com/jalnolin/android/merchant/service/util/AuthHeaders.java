/*
 * Prefixes the given value with the scheme name and a single space. The value is used as is, so
 * basicAuthHeader expects credentials that are already base64-encoded.
 */
package com.jalnolin.android.merchant.service.util;

/**
 * Builds the values of the Authorization header: Basic with base64 credentials, Bearer with a
 * token.
 */
public final class AuthHeaders {

    private AuthHeaders() {
    }

    public static String basicAuthHeader(String base64Credentials) {
        return "Basic " + base64Credentials;
    }

    public static String bearer(String token) {
        return "Bearer " + token;
    }
}
