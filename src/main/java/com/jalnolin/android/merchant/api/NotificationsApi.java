/*
 * Declares Retrofit calls that list a place's notifications and mark one notification complete,
 * each taking the Authorization header value per call.
 */
package com.jalnolin.android.merchant.api;

import com.jalnolin.android.merchant.service.model.notifications.NotificationDto;
import com.jalnolin.android.merchant.service.model.notifications.NotificationDtoList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface NotificationsApi {
  @Headers("PM:ILLUME_API")
  @GET("/v1/places/{place_uuid}/notifications")
  Call<NotificationDtoList> getNotifications(
      @Header("Authorization") String auth,
      @Path("place_uuid") String placeUuid
  );

  /**
   * The int reason is written into the path as its decimal string, between the place and remote id
   * segments, so 2 becomes the segment "2".
   */
  @Headers("PM:ILLUME_API")
  @POST("/v1/places/{place_uuid}/notifications/{notif_period}/{remote_id}/complete")
  Call<NotificationDto> completeNotification(
      @Header("Authorization") String auth,
      @Path("place_uuid") String placeUuid,
      @Path("notif_period") int notificationReason,
      @Path("remote_id") String uuid
  );
}
