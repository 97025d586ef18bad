/*
 * Builds a money amount as GraphQL input. value is always written as a DECIMAL scalar, while unit
 * is written as a CURRENCYUNIT scalar only when it is defined.
 */
package com.jalnolin.android.merchant.graphql.input

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputFieldMarshaller
import com.apollographql.apollo.api.InputType

data class CurrencyInput(
        val unit: Input<Any> = Input.absent(),
        val value: Any) : InputType {
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
        if (unit.defined) {
            writer.writeCustom("unit", CustomType.CURRENCYUNIT, unit.value)
        }
        // value is required and is written even when unit is absent.
        writer.writeCustom("value", CustomType.DECIMAL, value)
    }

}
