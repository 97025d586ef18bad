// Stand-in for Firebase Realtime Database's reference (hosted service, not reachable here): a path
// into the database; an update goes to FirebaseDatabase's server as one REST multi-path PATCH.
package com.google.firebase.database;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
        // Thirteen timestamp digits plus eight hex characters; real push IDs are twenty characters
        // from a different alphabet.
        String key = String.format("%013d", System.currentTimeMillis())
                + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        return child(key);
    }

    /** The last path segment, or null at the root. */
    public String getKey() {
        if (path.isEmpty()) return null;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Sets each value at its path under this one, all at once; the listener hears the server's answer. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        // Runs the HTTP request on the calling thread and calls the listener there; the real
        // method returns at once and answers on the main thread.
        DatabaseError error = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(database.url + "/" + path + ".json").openConnection();
            // HttpURLConnection refuses PATCH; the REST API takes it as a POST with this override.
            connection.setRequestMethod("POST");
            connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(new Gson().toJson(update).getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status != 200) error = new DatabaseError(status, "The database refused the update", connection.getResponseMessage());
            connection.disconnect();
        } catch (Exception e) {
            error = new DatabaseError(-24, "The database could not be reached", String.valueOf(e));
        }
        if (listener != null) listener.onComplete(error, this);
    }
}
