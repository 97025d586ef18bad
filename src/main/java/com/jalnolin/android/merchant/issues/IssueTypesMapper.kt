/*
 * Serves as the flatMap step in IssueRepository.fetchJobIssueTypes. A successful response with a
 * body becomes a one-item Observable. Otherwise it logs the HTTP code under IssueRepository's tag
 * and throws MerchantApiException, which RxJava turns into an error in the stream; for example, a
 * 404 gives a message ending in ": 404".
 */
package com.jalnolin.android.merchant.issues

import android.util.Log
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.issue.IssueTypesResponseWrapper
import io.reactivex.Observable
import io.reactivex.functions.Function
import retrofit2.Response

internal object IssueTypesMapper : Function<Response<IssueTypesResponseWrapper>, Observable<IssueTypesResponseWrapper>> {
    override fun apply(response: Response<IssueTypesResponseWrapper>): Observable<IssueTypesResponseWrapper> {
        val body = response.body()
        return if (response.isSuccessful && null != body) {
            Observable.just(body)
        } else {
            val error = "Invalid HTTP response for getJobIssueTypes: ${response.code()}"
            Log.e(IssueRepository.TAG, error)
            throw MerchantApiException(error)
        }

    }
}
