/*
 * Static helpers that write a FeedbackRepository and a FirebaseAuthProvider straight into a
 * FeedbackViewModel's fields. Each one overwrites the field with whatever is passed, null
 * included.
 */
package com.jalnolin.android.merchant.feedback;

import com.jalnolin.android.merchant.firebase.FirebaseAuthProvider;

/**
 * Setters for field-injected classes.
 */
public final class FieldSetters {

  public static void injectFeedbackRepository(FeedbackViewModel instance, FeedbackRepository statusCallback) {
    instance.feedbackRepository = statusCallback;
  }

  public static void injectFirebaseAuthManager(FeedbackViewModel instance,
      FirebaseAuthProvider firebaseAuthManager) {
    instance.firebaseAuthManager = firebaseAuthManager;
  }
}
