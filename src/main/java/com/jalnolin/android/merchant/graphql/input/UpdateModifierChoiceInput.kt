/*
 * Describes a partial update to a modifier choice as a GraphQL input object that the Apollo client
 * serializes through its marshaller. Every field except id is wrapped in Input, so a caller can
 * leave it absent, set it to a value, or set it to null. Only fields marked defined reach the
 * writer.
 */
package com.jalnolin.android.merchant.graphql.input

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputFieldMarshaller
import com.apollographql.apollo.api.InputType

data class UpdateModifierChoiceInput (
  val basePrice: Input<CurrencyInput> = Input.absent(), 
  val description: Input<String> = Input.absent(), 
  val externalId: Input<String> = Input.absent(), 
  val id: Any, 
  val isDefault: Input<Boolean> = Input.absent(), 
  val name: Input<String> = Input.absent(), 
  val nutritionData: Input<NutritionDataInput> = Input.absent(), 
  val priority: Input<Int> = Input.absent(), 
  val unavailableUntil: Input<Any> = Input.absent()
) : InputType {
  /**
   * Fields are written in a fixed order and absent ones are skipped. A defined null is passed to
   * the writer as null, since value?.marshaller() gives null for nested objects.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (basePrice.defined) {
      writer.writeObject("basePrice", this.basePrice.value?.marshaller())
    }
    if (description.defined) {
      writer.writeString("description", this.description.value)
    }
    if (externalId.defined) {
      writer.writeString("externalId", this.externalId.value)
    }
    // The id has no Input wrapper, so it is written on every call.
    this.id.also { writer.writeCustom("id", CustomType.OBJECTID, it) }
    if (isDefault.defined) {
      writer.writeBoolean("isDefault", this.isDefault.value)
    }
    if (name.defined) {
      writer.writeString("name", this.name.value)
    }
    if (nutritionData.defined) {
      writer.writeObject("nutritionData", this.nutritionData.value?.marshaller())
    }
    if (priority.defined) {
      writer.writeInt("priority", this.priority.value)
    }
    if (unavailableUntil.defined) {
      writer.writeCustom("unavailableUntil", CustomType.DATETIME, this.unavailableUntil.value)
    }
  }
}
