/*
 * Error consumer for the path that reads a day only from the local store. It emits an error Result
 * for that day through onNext, leaving the stream open, and records the throwable with
 * CrashReporter.
 */
package com.jalnolin.android.merchant.completed

import com.jalnolin.android.merchant.analytics.CrashReporter
import com.jalnolin.android.merchant.service.model.CompletedJob
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.util.Result
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import java.util.Date

internal class JobsErrorHandler internal constructor(private val emitter: ObservableEmitter<Pair<Date, Result<List<CompletedJob>>>>, private val date: Date) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        emitter.onNext(Pair(date, Result.FACTORY.error(MerchantApiException(e.message))))
        CrashReporter.recordException(e)
    }
}
