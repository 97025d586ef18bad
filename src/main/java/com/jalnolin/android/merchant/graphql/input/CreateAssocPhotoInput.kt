/*
 * Describes a photo given as an uploaded file, a URL, or both. Each field is written only when its
 * Input is defined, so absent fields are left out instead of being sent as null.
 */
package com.jalnolin.android.merchant.graphql.input

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputFieldMarshaller
import com.apollographql.apollo.api.InputType

data class CreateAssocPhotoInput(
        val file: Input<Any> = Input.absent(),
        val url: Input<String> = Input.absent()) : InputType {
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
        if (file.defined) {
            // The file goes out as an UPLOAD custom scalar.
            writer.writeCustom("file", CustomType.UPLOAD, file.value)
        }
        if (url.defined) {
            writer.writeString("url", url.value)
        }
    }
}
