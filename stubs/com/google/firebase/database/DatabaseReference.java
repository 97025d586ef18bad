// Stand-in for Firebase Realtime Database's reference (hosted service, not reachable here): a path
// into FirebaseDatabase's in-memory store; writes land there and complete at once.
package com.google.firebase.database;

import java.util.Map;
import java.util.UUID;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    public DatabaseReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    /** A new child with a unique key that sorts by creation time. */
    public DatabaseReference push() {
        String key = String.format("%013d", System.currentTimeMillis())
                + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        return child(key);
    }

    /** The last path segment, or null at the root. */
    public String getKey() {
        if (path.isEmpty()) return null;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            database.values.put(child(entry.getKey()).path, entry.getValue());
        }
        if (listener != null) listener.onComplete(null, this);
    }
}
