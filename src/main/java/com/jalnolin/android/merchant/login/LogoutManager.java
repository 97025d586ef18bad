/*
 * Sends the synchronous confirmOnBoard request off the main thread and reports the outcome to a
 * ResponseObserver on the main thread: true when the response is successful, otherwise an error.
 */
package com.jalnolin.android.merchant.login;

import android.util.Log;

import com.jalnolin.android.merchant.network.api.OnBoardService;
import com.jalnolin.android.merchant.network2.ResponseObserver;
import com.jalnolin.android.merchant.service.util.ApiErrors;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class LogoutManager {

  private static final String TAG = "o";
  private OnBoardService authApi;

  public LogoutManager(OnBoardService authApi) {
    this.authApi = authApi;
  }

  void logout(ResponseObserver<Boolean> callback) {
    // fromCallable defers the call until subscribe. Any exception thrown inside, including a
    // network failure, reaches the callback's error path on the main thread.
    Observable.fromCallable(() -> {
      Log.d(TAG, "Requesting logout: ");
      retrofit2.Response<Void> voidBasicResponse = authApi.confirmOnBoard();

      // When isSuccessful() is false, ApiErrors builds the exception from the response and it is thrown here
      // instead of returning a value.
      if (!voidBasicResponse.isSuccessful()) {
        throw ApiErrors.toApiException(voidBasicResponse);
      }
      return true;
    })
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(callback);
  }
}
