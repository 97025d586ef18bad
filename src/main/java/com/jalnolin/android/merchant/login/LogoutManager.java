package com.jalnolin.android.merchant.login;

import android.util.Log;

import com.jalnolin.android.merchant.network.api.OnBoardService;
import com.jalnolin.android.merchant.network2.ResponseObserver;
import com.jalnolin.android.merchant.service.util.ApiErrors;

import g.a.j_2;
import g.a.u.b.a;

public class LogoutManager {

  private static final String TAG = "o";
  private OnBoardService authApi;

  public LogoutManager(OnBoardService authApi) {
    this.authApi = authApi;
  }

  /**
   * The lambda either yields true or throws, so the callback never receives false.
   */
  void logout(ResponseObserver<Boolean> callback) {
    j_2.B(() -> {
      Log.d(TAG, "Requesting logout: ");
      retrofit2.l_2<Void> voidBasicResponse = authApi.confirmOnBoard();

      // When e() is false, ApiErrors builds the exception from the response and it is thrown here
      // instead of returning a value.
      if (!voidBasicResponse.e()) {
        throw ApiErrors.toApiException(voidBasicResponse);
      }
      return true;
    })
        .a0(io.reactivex.schedulers.Schedulers.io())
        .J(a.a())
        .f(callback);
  }
}
