/*
 * Posts one event to a named stream synchronously, wrapped in a KinesisRequest envelope. A
 * successful response returns at once, anything else is handed to ApiErrors.throwApiException, and
 * transport failures are rethrown unchecked.
 */
package com.jalnolin.android.merchant.network.api

import com.jalnolin.android.merchant.api.EventsApi
import com.jalnolin.android.merchant.service.model.kinesis.KinesisEvent
import com.jalnolin.android.merchant.service.model.kinesis.KinesisRequest
import com.jalnolin.android.merchant.service.util.ApiErrors
import io.reactivex.exceptions.Exceptions
import java.io.IOException

class KinesisEventApi(private val exteventsApi: EventsApi) {

    fun sendEvent(event: KinesisEvent, stream: String) {
        // The event becomes the envelope's data field; the stream name travels separately as a
        // path or call argument.
        val exeventsRequest = KinesisRequest<KinesisEvent>().apply { data = event }

        try {
            val exeventsResp = exteventsApi.postEvent(stream, exeventsRequest).execute()
            if (exeventsResp.isSuccessful) {
                return
            }
            ApiErrors.throwApiException(exeventsResp)
        } catch (e: IOException) {
            throw Exceptions.propagate(e)
        }
    }
}
