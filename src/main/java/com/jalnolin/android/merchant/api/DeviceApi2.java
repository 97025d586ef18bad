/*
 * Declares a form-encoded Retrofit POST that sends a registration token to
 * merchant_register_device and skips converting any response body.
 */
package com.jalnolin.android.merchant.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DeviceApi2 {
  @FormUrlEncoded
  @POST("merchant_register_device")
  Call<Void> registerDevice(@Field("registration_id") String gcmRegistrationToken);
}
