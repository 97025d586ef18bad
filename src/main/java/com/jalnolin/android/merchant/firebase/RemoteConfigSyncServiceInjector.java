/*
 * Assigns a RemoteConfigManager directly to the firebaseRemoteConfigManager field of an existing
 * FirebaseRemoteConfigSyncService, without checking for null.
 */
package com.jalnolin.android.merchant.firebase;

public final class RemoteConfigSyncServiceInjector {
  public static void injectFirebaseRemoteConfigManager(FirebaseRemoteConfigSyncService instance,
      RemoteConfigManager remoteConfigSync) {
    instance.firebaseRemoteConfigManager = remoteConfigSync;
  }
}
