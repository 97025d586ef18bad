/*
 * RxJava Function that passes each incoming Result to InsightsViewModel.applyResult together with
 * the captured InsightsRequest, then emits that same request downstream. The raw Function type
 * means any input that is not a Result fails the cast.
 */
package com.jalnolin.android.merchant.jobs.insights;

import com.jalnolin.android.merchant.service.util.Result;

import io.reactivex.functions.Function;

public final class PrepTimeUpdateFunction implements Function {
    public final InsightsViewModel.InsightsRequest owner;

    public PrepTimeUpdateFunction(InsightsViewModel.InsightsRequest owner) {
        this.owner = owner;
    }

    // Applies the result to the request and emits the request itself.
    @Override
    public final Object apply(Object obj) throws Exception {
        InsightsViewModel.InsightsRequest request = this.owner;
        InsightsViewModel.applyResult(request, (Result) obj);
        return request;
    }
}
