package com.jalnolin.android.merchant.network.api;

import android.text.TextUtils;

import com.jalnolin.android.merchant.api.AuthApi;
import com.jalnolin.android.merchant.service.model.GenericResponse;
import com.jalnolin.android.merchant.service.model.exception.AuthenticationException;
import com.jalnolin.android.merchant.service.util.AuthHeaders;
import com.jalnolin.android.merchant.service.util.MerchantPreferences;

import java.io.IOException;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Response;

public class AuthRepository {

  static final String TAG = "j";

  private AuthApi api;
  private MerchantPreferences store;

  private Observable<String> cachedToken;

  public AuthRepository(AuthApi api, MerchantPreferences store) {
    this.api = api;
    this.store = store;
  }

  /**
   * Makes a login request using locally stored credentials.
   *
   * @param placeUuid The place uuid sent along with the credentials.
   * @return The response from the login request.
   * @throws AuthenticationException if no credentials are stored
   * @throws IOException if the request fails
   */
  private Response<GenericResponse<String>> requestAuthentication(String placeUuid)
      throws AuthenticationException, IOException {
        String email = store.getEmail();
        String password = store.getApiKey();

        // Missing credentials fail locally with code -1; no request is made.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
          throw new AuthenticationException("No credentials submitted for authentication", -1);
        }

        // Runs synchronously on the caller's thread.
        return api.authenticate(email, password, placeUuid).execute();
  }

  /**
   * Returns a Function for retryWhen that retries once after a RetryAuthException, clearing the
   * stored token first. Any other error is rethrown.
   */
  public static Function<Observable<Throwable>, ObservableSource<?>> retryOnAuthFailure(final MerchantPreferences store) {
    // Observable.range(0, 2) supplies counters 0 and 1 to AuthRetryFunction; counter 1 always
    // rethrows.
    return errors -> errors.zipWith(Observable.range(0, 2), new AuthRetryFunction(store));
  }

  /**
   * Returns the bearer authorization value for the stored access token. When no token is stored,
   * authenticates with the stored credentials, persists the returned token and uses it.
   * The observable is created on the first call and reused afterwards.
   */
  public Observable<String> getToken(String placeUuid) {
    // Built only once, so the placeUuid from the first call is captured and reused on every later
    // subscription.
    if (cachedToken == null) {
      cachedToken = Observable.fromCallable(() -> {
        String accessToken = store.getKnapsackAccessToken();

        // A stored non-empty token is used directly, without a network call.
        if (!TextUtils.isEmpty(accessToken)) {
          return AuthHeaders.bearer(accessToken);
        }

        // Reached only when no token is stored, for example after AuthRetryFunction clears it.
        Response<GenericResponse<String>> resp = requestAuthentication(placeUuid);

        if (!resp.isSuccessful()) {
          // Carries the HTTP status code so callers can tell rejected credentials from other
          // failures.
          throw new AuthenticationException("Authentication Failed", resp.code());
        }
        String credentials = resp.body().payload;
        // Persisted before returning so later calls skip authentication until the token is
        // cleared.
        store.setKnapsackAccessToken(credentials);

        return AuthHeaders.bearer(credentials);
      })
          .publish()
          .refCount()
          .subscribeOn(Schedulers.io())
          .observeOn(Schedulers.io());
    }

    return cachedToken;
  }


}
