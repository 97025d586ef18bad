// Stand-in for Firebase Realtime Database (hosted service, not reachable here): the database is
// kept by the server the app is pointed at (useEmulator, set from the app's base-URL setting),
// reached over its REST form through DatabaseReference.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    /**
     * Null until useEmulator is called; the real class takes its URL from the Firebase app.
     */
    volatile String url;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Points the database at the server on this host and port. */
    public void useEmulator(String host, int port) {
        url = "http://" + host + ":" + port;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
