/*
 * Posts a wrapped event to a path chosen by its type and discards the response.
 */
package com.jalnolin.android.merchant.api

import com.jalnolin.android.merchant.service.model.kinesis.KinesisEvent
import com.jalnolin.android.merchant.service.model.kinesis.KinesisRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

interface EventsApi {

    /**
     * Retrofit splits this at the first colon, giving a header named PM with value EXT_API.
     * postEvent("x", body) posts to events/x.
     */
    @Headers("PM:EXT_API")
    @POST("events/{event_type}")
    fun postEvent(
        @Path("event_type") type: String,
        @Body body: KinesisRequest<KinesisEvent>
    ): Call<Void>
}
