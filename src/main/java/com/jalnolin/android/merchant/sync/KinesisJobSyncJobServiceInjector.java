/*
 * One static setter puts the KinesisReporter argument, named analytics, into a
 * KinesisJobSyncJobService's kinesisManager field without checks.
 */
package com.jalnolin.android.merchant.sync;

import com.jalnolin.android.merchant.appcore.KinesisReporter;

public final class KinesisJobSyncJobServiceInjector {
    public static void injectKinesisManager(KinesisJobSyncJobService kinesisJobSyncJobService, KinesisReporter analytics) {
        kinesisJobSyncJobService.kinesisManager = analytics;
    }
}
