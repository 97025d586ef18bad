/*
 * Declares two Retrofit calls scoped to a place and a job: one fetches the available issue types
 * and the other posts a new merchant issue.
 */
package com.jalnolin.android.merchant.api;

import com.jalnolin.android.merchant.service.model.issue.CreateIssueResponse;
import com.jalnolin.android.merchant.service.model.issue.IssueTypesResponseWrapper;
import com.jalnolin.android.merchant.service.model.issue.IssuesRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IssuesApi {
  /**
   * The version string is sent as a query parameter, and Retrofit leaves it out of the URL when it
   * is null.
   */
  @GET("places/{place_uuid}/jobs/{job_uuid}/issue_types")
  Call<IssueTypesResponseWrapper> getIssueTypes(@Path("place_uuid") String placeUuid, @Path("job_uuid") String jobUuid,
                                                @Query("version") String version);

  /**
   * The request object is serialized as the body by the converter configured on the Retrofit
   * instance.
   */
  @POST("places/{place_uuid}/jobs/{job_uuid}/merchant_issues")
  Call<CreateIssueResponse> createIssue(@Path("place_uuid") String placeUuid, @Path("job_uuid") String jobUuid,
                                        @Body IssuesRequest requestBody);

}
