/*
 * Wraps Firebase anonymous sign-in as an RxJava Observable that emits one AuthResult.
 */
package com.jalnolin.android.merchant.firebase

import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import io.reactivex.Observable

/**
 * Signs in to Firebase anonymously before feedback is written. Blocks while signing in, so
 * subscribe off the main thread.
 */
class FirebaseAuthProvider {

    /**
     * Each subscription signs in again; a failed sign-in makes Tasks.await throw, and that arrives
     * as onError.
     */
    fun authenticate(): Observable<AuthResult> =
            Observable.fromCallable { Tasks.await(FirebaseAuth.getInstance().signInAnonymously()) }
}
