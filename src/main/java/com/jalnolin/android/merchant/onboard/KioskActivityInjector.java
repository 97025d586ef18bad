package com.jalnolin.android.merchant.onboard;

import com.jalnolin.android.merchant.sync.PlaceRepository;

/**
 * One static setter stores a PlaceRepository into EnableKioskModeActivity's field named
 * syncManager, without a null check.
 */
public final class KioskActivityInjector {
    public static void injectSyncManager(EnableKioskModeActivity target, PlaceRepository syncManager) {
        target.syncManager = syncManager;
    }

}
