/*
 * Builds calorie information as GraphQL input. baseCalories is always written, and maxCalories is
 * written only when its Input is defined, so an absent maximum is left out.
 */
package com.jalnolin.android.merchant.graphql.input

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputFieldMarshaller
import com.apollographql.apollo.api.InputType

data class NutritionDataInput(
        val baseCalories: Int,
        val maxCalories: Input<Int> = Input.absent()) : InputType {
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
        writer.writeInt("baseCalories", baseCalories)
        if (maxCalories.defined) {
            writer.writeInt("maxCalories", maxCalories.value)
        }
    }
}
