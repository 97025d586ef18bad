// Stand-in for Firebase Remote Config (hosted service, not reachable here): values live in memory;
// a fetch has no server to ask, so it completes with no new values and the defaults ("" and 0) stay.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    /**
     * Never filled, so every key reads as the library default.
     */
    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    private long lastFetchMillis;

    /** Fetches unless the last fetch is younger than the given age; here no values ever arrive. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalSeconds) {
        long now = System.currentTimeMillis();
        // A throttled fetch still succeeds here; the real one fails with a throttling exception.
        if (now - lastFetchMillis >= minimumFetchIntervalSeconds * 1000L) {
            lastFetchMillis = now;
        }
        return Tasks.forResult(null);
    }

    /** Resolves to true when fetched values were activated; nothing new ever arrives here. */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    public synchronized String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public synchronized long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
