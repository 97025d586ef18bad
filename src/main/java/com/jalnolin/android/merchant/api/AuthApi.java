/*
 * Declares a form-encoded Retrofit POST to the authenticate endpoint that returns a generic
 * response with a string payload.
 */
package com.jalnolin.android.merchant.api;

import com.jalnolin.android.merchant.service.model.GenericResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AuthApi {
  /**
   * The password argument is sent under the merchant_api_key field name.
   */
  @FormUrlEncoded
  @POST("authenticate")
  @Headers("PM:WB_API")
  Call<GenericResponse<String>> authenticate(
      @Field("email") String email,
      @Field("merchant_api_key") String password,
      @Field("place_uuid") String placeUuid
  );
}
