// Stand-in for Firebase Realtime Database's error type (hosted service, not reachable here).
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;
    private final String details;

    /**
     * Public here; the real class is built through fromCode or fromException.
     */
    public DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }
}
