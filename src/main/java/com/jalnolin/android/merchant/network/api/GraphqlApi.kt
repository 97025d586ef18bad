/*
 * Turns a catalog read and product or modifier-choice writes into RxJava 2 streams over one shared
 * ApolloClient. The read returns the Observable just as Rx2Apollo produces it. Both mutations are
 * narrowed to a Single with singleOrError.
 */
package com.jalnolin.android.merchant.network.api

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.rx2.Rx2Apollo
import com.jalnolin.android.merchant.catalog.CatalogQuery
import com.jalnolin.android.merchant.catalog.ModifierChoiceUpdateMutation
import com.jalnolin.android.merchant.catalog.ProductUpdateMutation
import com.jalnolin.android.merchant.graphql.input.UpdateModifierChoiceInput
import com.jalnolin.android.merchant.graphql.input.UpdateProductInput
import com.jalnolin.android.merchant.service.model.PhotoResizeRequest
import io.reactivex.Observable
import io.reactivex.Single

class GraphqlApi(private val apolloClient: ApolloClient) {

    /**
     * Input.optional turns a null resize field into an absent variable rather than an explicit
     * null. The catalog uuid is passed first, followed by width, height, mode and dpr in that
     * order.
     */
    fun queryResizedPhoto(
        catalogUuid: String,
        photoResizeRequest: PhotoResizeRequest
    ): Observable<Response<CatalogQuery.Data>> {
        return Rx2Apollo.from(apolloClient.query(
            CatalogQuery(
                catalogUuid,
                Input.optional(photoResizeRequest.width),
                Input.optional(photoResizeRequest.height),
                Input.optional(photoResizeRequest.mode),
                Input.optional(photoResizeRequest.dpr)
            )
        ))
    }

    fun updateProduct(updateProductInput: UpdateProductInput):
            Single<Response<ProductUpdateMutation.Data>> {
        // singleOrError fails with NoSuchElementException if the stream completes empty, and with
        // IllegalArgumentException if it emits more than once.
        return Rx2Apollo.from(apolloClient.mutate(
            ProductUpdateMutation(
                updateProductInput
            )
        )).singleOrError()
    }

    fun updateModifierChoice(updateModifierChoiceInput: UpdateModifierChoiceInput):
            Single<Response<ModifierChoiceUpdateMutation.Data>> {
        // Narrowed to a single result the same way as updateProduct.
        return Rx2Apollo.from(apolloClient.mutate(
            ModifierChoiceUpdateMutation(
                updateModifierChoiceInput
            )
        )).singleOrError()
    }
}
