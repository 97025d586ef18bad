/*
 * Holds one weekday time window as GraphQL input and always writes all three fields: dayOfWeek as
 * its rawValue string, and both times as TIME custom scalars.
 */
package com.jalnolin.android.merchant.graphql.input

import com.apollographql.apollo.api.InputFieldMarshaller
import com.apollographql.apollo.api.InputType

data class AvailabilityWindowInput(
        val dayOfWeek: Week7DayInput,
        val endTime: Any,
        val startTime: Any) : InputType {
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
        writer.writeString("dayOfWeek", dayOfWeek.rawValue)
        // endTime and startTime are untyped, so the TIME scalar adapter decides how they are
        // encoded.
        writer.writeCustom("endTime", CustomType.TIME, endTime)
        writer.writeCustom("startTime", CustomType.TIME, startTime)
    }
}
