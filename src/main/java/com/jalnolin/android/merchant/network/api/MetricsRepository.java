/*
 * Runs the metrics endpoints synchronously and returns raw responses for the caller to check. Both
 * pass null for the day count, so no days query is sent, and IOExceptions are rethrown unchecked.
 */
package com.jalnolin.android.merchant.network.api;

import android.util.Log;

import com.jalnolin.android.merchant.base.models.metrics.Metric;
import com.jalnolin.android.merchant.api.MetricsApi;

import java.io.IOException;
import java.util.List;

import io.reactivex.exceptions.Exceptions;
import retrofit2.Response;

public class MetricsRepository {
  private static final String TAG = "o";

  private final MetricsApi api;

  public MetricsRepository(MetricsApi api) {
    this.api = api;
  }

  /**
   * The auth token is sent unchanged as the Authorization header value.
   */
  public Response<List<Metric>> getClosingReport(String authToken, String placeUuid) {
    try {
      return api.getClosingReport(authToken, placeUuid, null).execute();
    } catch (IOException e) {
      throw Exceptions.propagate(e);
    }
  }

  public Response<List<Metric>> getKeyStats(String authToken, String placeUuid) {
    try {
      return api.getKeyStats(authToken, placeUuid, null).execute();
    } catch (IOException e) {
      // Only the key stats path logs before rethrowing; closing report failures propagate
      // silently.
      Log.e(TAG, "Insight Api Service key stats error");
      throw Exceptions.propagate(e);
    }
  }
}
