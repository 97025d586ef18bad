/*
 * Runs the issue endpoints synchronously on the calling thread and returns raw Retrofit responses,
 * so callers must check for success themselves. Network failures are logged, then rethrown
 * unchecked through RxJava's propagate, which lets these methods be used inside stream callables.
 */
package com.jalnolin.android.merchant.network.api;

import android.util.Log;

import com.jalnolin.android.merchant.api.IssuesApi;
import com.jalnolin.android.merchant.service.model.issue.CreateIssueResponse;
import com.jalnolin.android.merchant.service.model.issue.IssueTypesResponseWrapper;
import com.jalnolin.android.merchant.service.model.issue.IssuesRequest;

import java.io.IOException;

import io.reactivex.exceptions.Exceptions;
import retrofit2.Response;

public class IssuesRepository {
  private static final String TAG = "p";

  private IssuesApi api;

  public IssuesRepository(IssuesApi api) {
    this.api = api;
  }

  /**
   * The app version name is sent as the version query parameter.
   */
  public Response<IssueTypesResponseWrapper> getIssueTypes(String placeUuid, String jobUuid, String appVersionName) {
    try {
      return this.api.getIssueTypes(placeUuid, jobUuid, appVersionName).execute();
    } catch (IOException e) {
      Log.e(TAG, "error: " + e.toString());
      // propagate wraps the checked IOException in a RuntimeException, which is then thrown.
      throw Exceptions.propagate(e);
    }
  }

  public Response<CreateIssueResponse> createIssue(String placeUuid, String jobUuid, IssuesRequest issuesRequest) {
    try {
      return this.api.createIssue(placeUuid, jobUuid, issuesRequest).execute();
    } catch (IOException e) {
      Log.e(TAG, "error: " + e.toString());
      throw Exceptions.propagate(e);
    }
  }
}
