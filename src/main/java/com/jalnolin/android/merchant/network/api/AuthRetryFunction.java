/*
 * Decides, for each error that a retryWhen sequence pairs with an attempt index, whether to
 * resubscribe or to fail.
 */
package com.jalnolin.android.merchant.network.api;

import android.util.Log;

import com.jalnolin.android.merchant.service.model.exception.RetryAuthException;
import com.jalnolin.android.merchant.service.util.MerchantPreferences;

import io.reactivex.functions.BiFunction;

final class AuthRetryFunction implements BiFunction<Throwable, Integer, Object> {
  private final MerchantPreferences store;

  AuthRetryFunction(MerchantPreferences store) {
    this.store = store;
  }

  @Override
  public Object apply(Throwable e, Integer counter) throws Exception {
    // Only an error at index 0 that is a RetryAuthException leads to a retry, so a second failure
    // or any other error type is rethrown.
    if (counter == 0 && e instanceof RetryAuthException) {
      Log.d(AuthRepository.TAG, "Retrying auth " + counter);

      //Clearing the stored token makes the next token request authenticate again.
      store.setKnapsackAccessToken(null);

      // Returning a value emits an item on the notification stream, which makes retryWhen
      // resubscribe.
      return counter;
    }

    Log.d(AuthRepository.TAG, "throwing " + String.valueOf(e.getClass()));
    if (e instanceof Exception) {
      throw (Exception) e;
    } else {
      // A Throwable that is not an Exception, such as an Error, is wrapped because apply may only
      // throw Exception.
      throw new Exception(e);
    }
  }
}
