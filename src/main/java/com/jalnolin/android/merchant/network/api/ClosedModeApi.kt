/*
 * Runs the experiments request for a coordinate pair synchronously on the calling thread and
 * returns the raw Retrofit response, so HTTP error statuses come back inside it rather than as
 * exceptions.
 */
package com.jalnolin.android.merchant.network.api

import com.jalnolin.android.merchant.api.ExperimentsApi
import com.jalnolin.android.merchant.service.model.GenericResponse
import com.jalnolin.android.merchant.service.model.experiments.Experiment
import io.reactivex.exceptions.Exceptions
import retrofit2.Response
import java.io.IOException

class ClosedModeApi(private val closedModeApiService: ExperimentsApi) {

    fun getExperiments(lat: Double, lng: Double): Response<GenericResponse<List<Experiment>>> =
        try {
            closedModeApiService.fetchExperiments(lat, lng).execute()
        } catch (e: IOException) {
            // Exceptions.propagate wraps the checked IOException in a RuntimeException, so callers
            // get an unchecked error.
            throw Exceptions.propagate(e)
        }

}
