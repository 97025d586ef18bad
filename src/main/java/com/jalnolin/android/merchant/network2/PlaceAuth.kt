package com.jalnolin.android.merchant.network2

import com.jalnolin.android.merchant.network.api.AuthRepository
import com.jalnolin.android.merchant.service.model.exception.MerchantApiException
import com.jalnolin.android.merchant.service.model.place.Place
import com.jalnolin.android.merchant.service.util.Result
import com.jalnolin.android.merchant.sync.PlaceRepository
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Pairs a place with the auth header used for its requests.
 */
open class PlaceAuth(val authHeader: String, val place: Place) {
    companion object {
        /**
         * Emits a PlaceAuth for each place result, with the header taken from authService.getToken
         * for that place's uuid.
         */
        @JvmStatic
        fun createWithAuth(authService: AuthRepository, placeManager: PlaceRepository): Observable<PlaceAuth> {
            return placeManager
                    .getPlace()
                    .flatMap(PlaceResourceMapper(authService))
        }

        /**
         * The first PlaceAuth of createWithAuth, for callers that chain single results.
         */
        @JvmStatic
        fun load(authService: AuthRepository, placeManager: PlaceRepository): Single<PlaceAuth> =
                createWithAuth(authService, placeManager).firstOrError()

        private class PlaceResourceMapper(private val authService: AuthRepository) : Function<Result<Place>, Observable<PlaceAuth>?> {
            private class AuthHeaderMapper(private val place: Place) : Function<String, PlaceAuth> {
                override fun apply(it: String): PlaceAuth = PlaceAuth(it, place)
            }

            /**
             * A loading result without data yields an empty Observable and throws nothing. Any other
             * result that is not a success with data throws MerchantApiException with its error.
             */
            override fun apply(resource: Result<Place>): Observable<PlaceAuth>? = resource.data?.let { place ->
                when {
                    resource.isSuccess -> authService.getToken(place.uuid).map(AuthHeaderMapper(place))
                    else -> throw MerchantApiException(resource.error)
                }
            } ?: if (resource.status == Result.Status.LOADING) Observable.empty() else throw MerchantApiException(resource.error)
        }

        @JvmStatic
        fun createWithoutHeader(placeManager: PlaceRepository): Observable<PlaceAuth> {
            return placeManager
                    .getPlace()
                    .map(NoHeaderMapper)
        }

        /**
         * Success alone is not enough here: a success with null data also throws.
         */
        private object NoHeaderMapper : Function<Result<Place>, PlaceAuth> {
            override fun apply(it: Result<Place>): PlaceAuth {
                val place = it.data
                if (it.status == Result.Status.SUCCESS && place != null) {
                    // Places built this way carry this fixed literal as authHeader instead of a
                    // fetched token.
                    return PlaceAuth("NO_WRISTBAND_HEADER", place)
                } else {
                    throw MerchantApiException(it.error)
                }
            }
        }

    }
}

/** The name the repositories use for the place and auth header fetched before a request. */
typealias NetworkPreData = PlaceAuth
