/*
 * Lists the custom GraphQL scalars that the input and response code uses. Each constant pairs the
 * schema's type name with the Java class that the scalar is read and written as.
 */
package com.jalnolin.android.merchant.graphql.input

import com.apollographql.apollo.api.ScalarType

enum class CustomType : ScalarType {
    CURRENCYUNIT {
        override fun typeName(): String = "CurrencyUnit"

        // With Any as the class, values pass through untyped and their conversion is left to the
        // adapter registered for the scalar.
        override fun javaType(): Class<Any> = Any::class.java
    },

    DATETIME {
        override fun typeName(): String = "DateTime"

        override fun javaType(): Class<Any> = Any::class.java
    },

    DECIMAL {
        override fun typeName(): String = "Decimal"

        override fun javaType(): Class<Any> = Any::class.java
    },

    ID {
        override fun typeName(): String = "ID"

        // ID is the only scalar mapped to String, which lets UpdateProduct.map read id with
        // readCustomType<String>.
        override fun javaType(): Class<String> = String::class.java
    },

    OBJECTID {
        override fun typeName(): String = "ObjectID"

        override fun javaType(): Class<Any> = Any::class.java
    },

    TIME {
        override fun typeName(): String = "Time"

        override fun javaType(): Class<Any> = Any::class.java
    },

    UPLOAD {
        override fun typeName(): String = "Upload"

        override fun javaType(): Class<Any> = Any::class.java
    };

}
