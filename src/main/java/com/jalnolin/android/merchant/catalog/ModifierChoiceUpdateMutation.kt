/*
 * Defines an Apollo GraphQL mutation that sends one UpdateModifierChoiceInput and reads back the
 * updated modifier choice: its id, its base price and its unavailable-until time. The outer class
 * gives the Apollo client the variables, the minified document, the operation id and the operation
 * name. Parsing goes through SimpleOperationResponseParser with this operation, whose
 * responseFieldMapper is DataMapper; that calls Data.map, which reaches UpdateModifierChoice.map
 * and then BasePrice.map through the nested object readers. Each nested type keeps a private
 * fields array that its map and marshaller index by position, so an array, its reader and its
 * writer must change together and match the document's selection set.
 */
package com.jalnolin.android.merchant.catalog

import com.apollographql.apollo.api.InputFieldMarshaller
import com.apollographql.apollo.api.InputFieldWriter
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.ResponseField
import com.apollographql.apollo.api.ResponseFieldMapper
import com.apollographql.apollo.api.ResponseFieldMarshaller
import com.apollographql.apollo.api.ResponseReader
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser
import com.apollographql.apollo.response.ScalarTypeAdapters
import okio.BufferedSource
import com.apollographql.apollo.internal.QueryDocumentMinifier
import com.jalnolin.android.merchant.graphql.input.CustomType
import com.jalnolin.android.merchant.graphql.input.UpdateModifierChoiceInput

data class ModifierChoiceUpdateMutation(val updateModifierChoiceInput: UpdateModifierChoiceInput) : Mutation<ModifierChoiceUpdateMutation.Data, ModifierChoiceUpdateMutation.Data, Operation.Variables> {
	@Transient
	private val variables: Operation.Variables = object : Operation.Variables() {
		override fun marshaller(): InputFieldMarshaller {
			return object : InputFieldMarshaller {
				override fun marshal(writer: InputFieldWriter) {
						// The key matches the document's $updateModifierChoiceInput variable; the
						// input's own marshaller writes its fields.
						writer.writeObject("updateModifierChoiceInput", updateModifierChoiceInput.marshaller())
				}
			}
		}

		override fun valueMap(): Map<String, Any?> {
			// LinkedHashMap keeps insertion order; it holds the single variable under the same key
			// the marshaller uses.
			val result = LinkedHashMap<String, Any?>()
				result.put("updateModifierChoiceInput", updateModifierChoiceInput)
			return result
		}
	}

	override fun name(): com.apollographql.apollo.api.OperationName = operationName

	override fun responseFieldMapper(): ResponseFieldMapper<Data> {
		return ModifierChoiceUpdateMutation.DataMapper
	}

	override fun queryDocument(): String  = document

	/**
	 * Data is both the result type and the wrapped type here, so the value passes through
	 * unchanged.
	 */
	override fun wrapData(data: Data?): Data? {
		return data
	}

	override fun variables(): Operation.Variables = variables

	override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
	    SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

	/**
	 * Forwards to the two-argument overload with ScalarTypeAdapters.DEFAULT, so no adapters beyond
	 * the defaults are supplied for the custom scalars.
	 */
	override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

	override fun operationId(): String = "263c2ff4d8fa381ad6a727ed318734fefa1570d98d4dc9e3cc284d414ab20c00"

	/**
	 * unit and value are typed Any because they are read as the custom scalars CURRENCYUNIT and
	 * DECIMAL; their runtime type depends on the scalar adapters in use.
	 */
	data class BasePrice(val __typename: String, val unit: Any, val value: Any) {
		fun marshaller(): ResponseFieldMarshaller {
			return ResponseFieldMarshaller { writer ->
				writer.writeString(ModifierChoiceUpdateMutation.BasePrice.fields[0], __typename)
				// The casts hold because fields[1] and fields[2] are built with forCustomType.
				writer.writeCustom(ModifierChoiceUpdateMutation.BasePrice.fields[1] as ResponseField.CustomTypeField, unit)
				writer.writeCustom(ModifierChoiceUpdateMutation.BasePrice.fields[2] as ResponseField.CustomTypeField, value)
			}
		}

		companion object BasePriceFactory {

			/**
			 * Order __typename, unit, value is what map and marshaller index by; the false flag
			 * marks each field as non-optional.
			 */
			private val fields: kotlin.Array<ResponseField> = arrayOf((ResponseField.forString("__typename",
					"__typename", null, false, null)),(ResponseField.forCustomType("unit",
					"unit", null, false, CustomType.CURRENCYUNIT, null)),(ResponseField.forCustomType("value",
					"value", null, false, CustomType.DECIMAL, null)))

			fun map(reader: ResponseReader): BasePrice {
				return BasePrice(__typename = reader.readString(ModifierChoiceUpdateMutation.BasePrice.fields[0]), unit = reader.readCustomType(ModifierChoiceUpdateMutation.BasePrice.fields[1] as ResponseField.CustomTypeField), value = reader.readCustomType(ModifierChoiceUpdateMutation.BasePrice.fields[2] as ResponseField.CustomTypeField))
		}}
	}

	/**
	 * unavailableUntil is the only nullable property, matching the true optional flag on
	 * fields[3].
	 */
	data class UpdateModifierChoice(val __typename: String, val id: String, val basePrice: BasePrice, val unavailableUntil: Any?) {
		fun marshaller(): ResponseFieldMarshaller {
			return ResponseFieldMarshaller { writer ->
				writer.writeString(ModifierChoiceUpdateMutation.UpdateModifierChoice.fields[0], __typename)
				writer.writeCustom(ModifierChoiceUpdateMutation.UpdateModifierChoice.fields[1] as ResponseField.CustomTypeField, id)
				writer.writeObject(ModifierChoiceUpdateMutation.UpdateModifierChoice.fields[2], basePrice.marshaller())
				writer.writeCustom(ModifierChoiceUpdateMutation.UpdateModifierChoice.fields[3] as ResponseField.CustomTypeField, unavailableUntil)
			}
		}

		companion object UpdateModifierChoiceFactory {

			private val fields: kotlin.Array<ResponseField> = arrayOf((ResponseField.forString("__typename",
					"__typename", null, false, null)),(ResponseField.forCustomType("id",
					"id", null, false, CustomType.ID, null)),(ResponseField.forObject("basePrice",
					"basePrice", null, false, null)),(ResponseField.forCustomType("unavailableUntil",
					"unavailableUntil", null, true, CustomType.DATETIME, null)))

			fun map(reader: ResponseReader): UpdateModifierChoice {
				// id is read as the ID custom scalar and cast to String, so an adapter returning
				// any other type makes this throw ClassCastException.
				return UpdateModifierChoice(__typename = reader.readString(ModifierChoiceUpdateMutation.UpdateModifierChoice.fields[0]), id = reader.readCustomType(ModifierChoiceUpdateMutation.UpdateModifierChoice.fields[1] as ResponseField.CustomTypeField) as String, basePrice = reader.readObject(ModifierChoiceUpdateMutation.UpdateModifierChoice.fields[2], BasePriceReader), unavailableUntil = reader.readCustomType(ModifierChoiceUpdateMutation.UpdateModifierChoice.fields[3] as ResponseField.CustomTypeField))
		}

			/**
			 * Adapter that lets readObject build the nested BasePrice by running BasePrice.map on
			 * the child reader.
			 */
			object BasePriceReader: ResponseReader.ObjectReader<ModifierChoiceUpdateMutation.BasePrice> {
				override fun read(reader: ResponseReader): ModifierChoiceUpdateMutation.BasePrice? = ModifierChoiceUpdateMutation.BasePrice.map(reader)
			}
		}
	}

	/**
	 * updateModifierChoice is nullable because its field is declared optional, so a null result in
	 * the response maps to null here.
	 */
	data class Data(val updateModifierChoice: UpdateModifierChoice?) : Operation.Data {
		override fun marshaller(): ResponseFieldMarshaller {
			return ResponseFieldMarshaller { writer ->
				writer.writeObject(ModifierChoiceUpdateMutation.Data.fields[0], updateModifierChoice?.marshaller())
			}
		}

		companion object DataFactory {

			/**
			 * The arguments map says the field's modifierChoice argument takes its value from the
			 * updateModifierChoiceInput variable, mirroring the document text.
			 */
			private val fields: kotlin.Array<ResponseField> = arrayOf((ResponseField.forObject("updateModifierChoice",
					"updateModifierChoice", mapOf("modifierChoice" to mapOf("kind" to "Variable",
		"variableName" to "updateModifierChoiceInput")), true, null)))

			fun map(reader: ResponseReader): Data {
				return Data(updateModifierChoice = reader.readObject(ModifierChoiceUpdateMutation.Data.fields[0], UpdateModifierChoiceReader))
		}

			object UpdateModifierChoiceReader: ResponseReader.ObjectReader<ModifierChoiceUpdateMutation.UpdateModifierChoice> {
				override fun read(reader: ResponseReader): ModifierChoiceUpdateMutation.UpdateModifierChoice? = ModifierChoiceUpdateMutation.UpdateModifierChoice.map(reader)
			}
		}
	}

	/**
	 * Stateless singleton returned by responseFieldMapper, so one instance serves every parse.
	 */
	object DataMapper: ResponseFieldMapper<Data> {
		override fun map(reader: ResponseReader): Data {
			return Data.map(reader)
		}
	}

	object OperationName: com.apollographql.apollo.api.OperationName  {
		override fun name(): String {
			return "ModifierChoiceUpdate"
        }
	}

	companion object {
		/**
		 * Minified once, when the companion is initialised; the \$ escapes stop Kotlin string
		 * interpolation so the GraphQL variable names stay literal.
		 */
		private val document: String = QueryDocumentMinifier.minify("mutation ModifierChoiceUpdate(\$updateModifierChoiceInput: UpdateModifierChoiceInput!) {\n  updateModifierChoice(modifierChoice: \$updateModifierChoiceInput) {\n    __typename\n    id\n    basePrice {\n      __typename\n      unit\n      value\n    }\n    unavailableUntil\n  }\n}")

		private val operationName: com.apollographql.apollo.api.OperationName = OperationName
    }
}
