package com.jalnolin.android.merchant.onboard;

/**
 * One static setter stores an OnBoardRepository into OnBoardStatusService's onBoardManager field,
 * without a null check.
 */
public final class OnBoardStatusServiceInjector {
    public static void injectOnBoardManager(OnBoardStatusService target, OnBoardRepository onBoardManager) {
        target.onBoardManager = onBoardManager;
    }

}
