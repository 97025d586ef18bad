/*
 * Two static setters write a JobStore and a PlaceRepository into a SetStoreOpenCloseService's
 * jobManager and placeManager fields. Each is an unchecked assignment, so order does not matter.
 */
package com.jalnolin.android.merchant.sync;

import com.jalnolin.android.merchant.jobs.JobStore;

public final class SetStoreOpenCloseServiceInjector {
    public static void injectJobManager(SetStoreOpenCloseService setStoreOpenCloseService, JobStore jobManager) {
        setStoreOpenCloseService.jobManager = jobManager;
    }

    public static void injectPlaceManager(SetStoreOpenCloseService setStoreOpenCloseService, PlaceRepository placeManager) {
        setStoreOpenCloseService.placeManager = placeManager;
    }
}
