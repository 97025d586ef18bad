/*
 * Builds a GraphQL mutation that updates one product from an UpdateProductInput and reads back
 * that product's __typename and id. Apollo gets the request through variables(), which writes the
 * input under the name updateProductInput, the same name as the $updateProductInput variable in
 * QUERY_DOCUMENT. Responses go through SimpleOperationResponseParser, which uses
 * responseFieldMapper; that calls Data.map, and Data.map calls UpdateProduct.map for the nested
 * object. Every FIELDS array is read by index, so reading, marshalling and the casts depend on the
 * order of its entries.
 */
package com.jalnolin.android.merchant.catalog

import com.apollographql.apollo.api.InputFieldMarshaller
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseFieldMapper
import com.apollographql.apollo.api.ResponseFieldMarshaller
import com.apollographql.apollo.api.ResponseReader
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.apollographql.apollo.response.ScalarTypeAdapters
import okio.BufferedSource
import com.jalnolin.android.merchant.graphql.input.CustomType
import com.jalnolin.android.merchant.graphql.input.UpdateProductInput
import com.apollographql.apollo.internal.QueryDocumentMinifier

data class ProductUpdateMutation(val updateProductInput: UpdateProductInput) : Mutation<ProductUpdateMutation.Data, ProductUpdateMutation.Data, Operation.Variables> {
    /**
     * The variables object is declared in the class body, so it is not part of the data class's
     * equals, hashCode or toString; equality depends only on updateProductInput.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // The nested input is written with its own marshaller, and the key must match the variable
        // name declared in QUERY_DOCUMENT.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer -> writer.writeObject("updateProductInput", this@ProductUpdateMutation.updateProductInput.marshaller()) }

        // This single entry holds the input object itself, not its marshalled form.
        override fun valueMap(): Map<String, Any> = LinkedHashMap<String, Any>().apply {
            this["updateProductInput"] = this@ProductUpdateMutation.updateProductInput
        }
    }

    override fun operationId(): String = OPERATION_ID

    override fun queryDocument(): String = QUERY_DOCUMENT

    override fun name(): OperationName = OPERATION_NAME

    /**
     * Data serves as both the data type and the wrapped type, so no wrapping is needed.
     */
    override fun wrapData(data: Data?): Data? = data

    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Delegates with ScalarTypeAdapters.DEFAULT, so custom scalars are decoded only by the default
     * adapters.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    override fun variables(): Operation.Variables = variables

    override fun responseFieldMapper(): ResponseFieldMapper<Data> = ResponseFieldMapper<Data> { ProductUpdateMutation.Data.Companion.map(it) }

    data class Data(val updateProduct: UpdateProduct?) : Operation.Data {
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer -> writer.writeObject(ProductUpdateMutation.Data.FIELDS[0], updateProduct?.marshaller()) }

        companion object {
            /**
             * The argument map binds the field's product argument to the updateProductInput
             * variable, which mirrors updateProduct(product: $updateProductInput) in the document;
             * true marks the field as nullable.
             */
            private val FIELDS: Array<ResponseField> = arrayOf(ResponseField.forObject("updateProduct", "updateProduct", mapOf<String, Any>("product" to mapOf<String, Any>("kind" to "Variable", "variableName" to "updateProductInput")), true, null))

            fun map(reader: ResponseReader): Data {
                // If the response has null for updateProduct, Data is built with updateProduct =
                // null.
                return Data(reader.readObject(FIELDS[0], ResponseReader.ObjectReader<UpdateProduct> { reader -> UpdateProduct.Companion.map(reader) }))
            }
        }
    }

    data class UpdateProduct(val __typename: String, val id: String) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(ProductUpdateMutation.UpdateProduct.FIELDS[0], __typename)
            // This cast works only while FIELDS[1] is made by forCustomType, so reordering FIELDS
            // would throw ClassCastException here and in map.
            writer.writeCustom(ProductUpdateMutation.UpdateProduct.FIELDS[1] as ResponseField.CustomTypeField, id)
        }

        companion object {
            /**
             * Both fields are marked non-nullable, and id uses CustomType.ID.
             */
            private val FIELDS: Array<ResponseField> = arrayOf(ResponseField.forString("__typename", "__typename", null, false, null), ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null))

            fun map(reader: ResponseReader): UpdateProduct {
                val __typename = reader.readString(FIELDS[0])
                // CustomType.ID maps to String, which is why this read is typed as String.
                val id = reader.readCustomType<String>(FIELDS[1] as ResponseField.CustomTypeField)
                return UpdateProduct(__typename, id)
            }
        }
    }

    companion object {
        /**
         * ${'$'} yields a literal dollar sign so that Kotlin does not treat $updateProductInput as
         * a string template, and minify compacts the whitespace before the document is sent.
         */
        val QUERY_DOCUMENT: String = QueryDocumentMinifier.minify("mutation ProductUpdate(${'$'}updateProductInput: UpdateProductInput!) {\n  updateProduct(product: ${'$'}updateProductInput) {\n    __typename\n    id\n  }\n}")

        val OPERATION_NAME: OperationName = object : OperationName {
            // This string must match the operation name ProductUpdate in QUERY_DOCUMENT.
            override fun name(): String = "ProductUpdate"
        }

        val OPERATION_ID: String = "2f83404e85f678308ecdac2336f5e84d5047e7a971be4eb171fb81bf7e28abdc"
    }
}
