/*
 * Describes a partial product update as a GraphQL input object for the Apollo client. It uses the
 * same optional-field scheme as the modifier choice input: only Input fields marked defined are
 * written, and id is always required. List fields are handed to AvailabilityListWriter and
 * TagsListWriter, which write their elements in order.
 */
package com.jalnolin.android.merchant.graphql.input

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputFieldMarshaller
import com.apollographql.apollo.api.InputType

data class UpdateProductInput (
  val availability: Input<List<AvailabilityWindowInput>> = Input.absent(), 
  val basePrice: Input<CurrencyInput> = Input.absent(), 
  val categoryId: Input<Any> = Input.absent(), 
  val description: Input<String> = Input.absent(), 
  val externalId: Input<String> = Input.absent(), 
  val id: Any, //ObjectId!
  val name: Input<String> = Input.absent(), 
  val nutritionData: Input<NutritionDataInput> = Input.absent(), 
  val photo: Input<CreateAssocPhotoInput> = Input.absent(), 
  val priority: Input<Int> = Input.absent(), 
  val publish: Input<Boolean> = Input.absent(), 
  val tags: Input<List<String>> = Input.absent(), 
  val taxRate: Input<Any> = Input.absent(), 
  val unavailableUntil: Input<Any> = Input.absent()
) : InputType {
  /**
   * Field order follows the constructor order. Each defined field is written exactly once, and
   * absent fields are left out of the payload entirely.
   */
  override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
    if (availability.defined) {
      // A defined null list becomes a null list writer through ?.let. An empty list gives a writer
      // that emits no items, so availability = Input.fromNullable(emptyList()) writes an empty
      // list.
      writer.writeList("availability", this.availability.value?.let { AvailabilityListWriter(it) })
    }
    if (basePrice.defined) {
      writer.writeObject("basePrice", this.basePrice.value?.marshaller())
    }
    if (categoryId.defined) {
      writer.writeCustom("categoryId", CustomType.OBJECTID, this.categoryId.value)
    }
    if (description.defined) {
      writer.writeString("description", this.description.value)
    }
    if (externalId.defined) {
      writer.writeString("externalId", this.externalId.value)
    }
    // Unlike categoryId, id is written unconditionally because it is not wrapped in Input.
    this.id.also { writer.writeCustom("id", CustomType.OBJECTID, it) }
    if (name.defined) {
      writer.writeString("name", this.name.value)
    }
    if (nutritionData.defined) {
      writer.writeObject("nutritionData", this.nutritionData.value?.marshaller())
    }
    if (photo.defined) {
      writer.writeObject("photo", this.photo.value?.marshaller())
    }
    if (priority.defined) {
      writer.writeInt("priority", this.priority.value)
    }
    if (publish.defined) {
      writer.writeBoolean("publish", this.publish.value)
    }
    if (tags.defined) {
      // Each tag goes out as a plain string item through TagsListWriter.
      writer.writeList("tags", this.tags.value?.let { TagsListWriter(it) })
    }
    if (taxRate.defined) {
      writer.writeCustom("taxRate", CustomType.DECIMAL, this.taxRate.value)
    }
    if (unavailableUntil.defined) {
      writer.writeCustom("unavailableUntil", CustomType.DATETIME, this.unavailableUntil.value)
    }
  }
}
