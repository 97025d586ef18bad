/*
 * Submits a merchant's feedback message and reports the outcome through result. submitFeedback
 * authenticates with Firebase, then loads the current place on the io scheduler and, on success,
 * hands the place and message to FeedbackRepository. The database completion listener turns the
 * write outcome into a Result. Each path ends by posting a single Event to resultData: the write
 * outcome, a "No place found" error, or a wrapped error when the stream fails.
 */
package com.jalnolin.android.merchant.feedback

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.auth.AuthResult
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.jalnolin.android.merchant.MerchantApplication
import com.jalnolin.android.merchant.util.extensions.setOrPostValue
import com.jalnolin.android.merchant.base.DashboardViewModel
import com.jalnolin.android.merchant.firebase.FirebaseAuthProvider
import com.jalnolin.android.merchant.network2.ResponseObserver
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.util.Event
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.Callable
import javax.inject.Inject

class FeedbackViewModel(application: Application) : DashboardViewModel(application) {

    /**
     * Set by the app component in init; read only inside submitFeedback.
     */
    @Inject
    lateinit var feedbackRepository: FeedbackRepository

    @Inject
    lateinit var firebaseAuthManager: FirebaseAuthProvider

    /**
     * The mutable source stays private, and observers get the read-only view through result.
     */
    private val resultData = MutableLiveData<Event<Result<Unit>>>()
    val result: LiveData<Event<Result<Unit>>>
        get() = resultData

    companion object {
        private val TAG = FeedbackViewModel::class.java.name ?: ""
    }

    /**
     * Injection must finish before submitFeedback touches the lateinit fields, or reading them
     * throws UninitializedPropertyAccessException.
     */
    init {
        (application as MerchantApplication).appComponent.inject(this)
    }

    /**
     * Looks up the current place and submits the feedback message for it, posting the
     * outcome to [result]
     */
    fun submitFeedback(message: String) {
        // The second lambda ignores the value from authenticate() and returns
        // placeManager.getPlace() instead. Only the place lookup's result reaches the
        // observer below.
        Observable.defer(Callable<Observable<AuthResult>> { firebaseAuthManager.authenticate() }).flatMap(Function<AuthResult, Observable<Result<Place>>> { placeManager.getPlace() })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(object : ResponseObserver<Result<Place>>() {
                    // Reached when either authenticate() or getPlace() fails. The cause is kept
                    // inside a MerchantApiException.
                    override fun onFailure(e: Throwable) {
                        Log.e(TAG, "Error submitting feedback", e)
                        resultData.setOrPostValue(Event(Result.error(MerchantApiException("Error submitting feedback", e))))
                    }

                    override fun onResponse(resource: Result<Place>) {
                        when (resource.status) {
                            // The let returns the Unit from sendFeedback, which is non-null, so
                            // the elvis fallback runs only when a SUCCESS result has null data.
                            Result.Status.SUCCESS -> resource.data?.let { place ->
                                feedbackRepository.sendFeedback(place, message, object : DatabaseReference.CompletionListener {
                                    // A null error means success. A non-null error becomes an
                                    // error Result built from error.message.
                                    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                                        error?.details
                                        // Either branch posts exactly one Event, so the UI sees
                                        // one outcome for each write.
                                        val result = when (error) {
                                            null -> Result.success(Unit)
                                            else -> Result.error(MerchantApiException(error.message))
                                        }

                                        resultData.setOrPostValue(Event(result))
                                    }
                                })
                            } ?: postNoPlaceError()
                            else -> postNoPlaceError()
                        }
                    }
                })
    }

    /**
     * Inform the UI that we were not able to find a place
     */
    private fun postNoPlaceError() {
        // Used both when the status is not SUCCESS and when a SUCCESS result carries no place.
        resultData.setOrPostValue(Event(Result.error(MerchantApiException("No place found"))))
    }
}
