// Stand-in for Firebase Authentication's sign-in result (hosted sign-in service, not rebuilt).
package com.google.firebase.auth;

/**
 * Lacks the real getUser.
 */
public interface AuthResult {
}
