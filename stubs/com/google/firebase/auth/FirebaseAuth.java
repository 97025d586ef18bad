// Stand-in for Firebase Authentication (hosted sign-in service, not rebuilt): an anonymous
// sign-in that always completes at once.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Succeeds at once, offline; the real call contacts Firebase.
     */
    public Task<AuthResult> signInAnonymously() {
        return Tasks.<AuthResult>forResult(new AuthResult() { });
    }
}
