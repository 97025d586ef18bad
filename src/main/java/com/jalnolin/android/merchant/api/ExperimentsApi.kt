/*
 * Fetches the experiments for a location given as latitude and longitude.
 */
package com.jalnolin.android.merchant.api

import com.jalnolin.android.merchant.service.model.GenericResponse
import com.jalnolin.android.merchant.service.model.experiments.Experiment
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface ExperimentsApi {
    /**
     * Doubles are written in their toString form, so 12.5 becomes lat=12.5 in the query.
     */
    @GET("experiments")
    fun fetchExperiments(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): Call<GenericResponse<List<Experiment>>>
}
