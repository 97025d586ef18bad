/*
 * Declares two Retrofit GETs that return lists of metrics for a place, one for key stats and one
 * for a closing report, each taking the Authorization header value per call.
 */
package com.jalnolin.android.merchant.api;

import com.jalnolin.android.merchant.base.models.metrics.Metric;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MetricsApi {
  /**
   * The leading slash makes the path resolve from the host root of the base URL instead of its
   * path, and a null day count drops the days query.
   */
  @Headers("PM:ILLUME_API")
  @GET("/v1/metrics/key-stats/{place_uuid}")
  Call<List<Metric>> getKeyStats(
      @Header("Authorization") String auth,
      @Path("place_uuid") String placeUuid,
      @Query("days") Integer numDays);

  @Headers("PM:ILLUME_API")
  @GET("/v1/metrics/closing-report/{place_uuid}")
  Call<List<Metric>> getClosingReport(
      @Header("Authorization") String auth,
      @Path("place_uuid") String placeUuid,
      @Query("days") Integer numDays);

}
