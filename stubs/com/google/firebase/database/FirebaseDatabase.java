// Stand-in for Firebase Realtime Database (hosted service, not reachable here): one in-memory
// store of values by path, reached through DatabaseReference.
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    final Map<String, Object> values = new ConcurrentHashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
