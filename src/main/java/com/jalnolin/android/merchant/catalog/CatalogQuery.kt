/*
 * Defines one GraphQL query that fetches a single catalog by id, with its categories, products and
 * modifier groups, and turns the JSON response into a tree of immutable Kotlin objects. The caller
 * builds a CatalogQuery from an id and four optional image-sizing inputs. variables() exposes
 * those values as a map and as a request-body marshaller, and queryDocument() supplies the
 * minified query text. parse() hands the response to SimpleOperationResponseParser, which enters
 * through responseFieldMapper() into Data.invoke, then Catalog.invoke, and so down each nested
 * companion invoke. Every nested type keeps a private fields array whose index order is shared by
 * its invoke reader, its marshaller writer and the selection in the document, so all three must
 * change together.
 */
package com.jalnolin.android.merchant.catalog

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputFieldMarshaller
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.OperationName
import com.apollographql.apollo.api.Query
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
import com.jalnolin.android.merchant.graphql.input.ImageFit

/**
 * The five constructor values are the query's variables. id is always sent, while each Input
 * wrapper separates a value that was never set from one set on purpose, including one set to null.
 * Data serves as both raw and wrapped data type, which is why wrapData can return its argument as
 * is. Being a data class, two queries with equal variables compare equal.
 */
data class CatalogQuery(
    val id: String,
    val width: Input<Int?>,
    val height: Input<Int?>,
    val mode: Input<ImageFit?>,
    val dpr: Input<Double?>
) : Query<CatalogQuery.Data, CatalogQuery.Data, Operation.Variables> {

    /**
     * Marked transient so Java serialization skips this object. It closes over the constructor
     * properties and reads them each time it is called, so it holds no copies of its own.
     */
    @Transient
    private val variables: Operation.Variables = object : Operation.Variables() {
        // Optional variables are only sent when they were defined.
        override fun valueMap(): Map<String, Any?> {
            // mutableMapOf keeps insertion order, so keys come out as id, width, height, mode,
            // dpr. For example, id "c1" with only height set to 300 gives {id=c1, height=300}, and
            // width, mode and dpr are left out entirely.
            val result = mutableMapOf<String, Any?>()
            result["id"] = id
            // Only the defined flag is checked, not the value. A width that was defined as null
            // still adds the key "width" with a null value, which the server sees as an explicit
            // null rather than as a missing argument.
            if (width.defined) {
                result["width"] = width.value
            }
            if (height.defined) {
                result["height"] = height.value
            }
            if (mode.defined) {
                // The map holds the ImageFit object itself, while the marshaller below writes its
                // rawValue string, so the two outputs differ in type for mode.
                result["mode"] = mode.value
            }
            if (dpr.defined) {
                result["dpr"] = dpr.value
            }
            return result
        }

        // Writes the same variables as valueMap, in the same order and under the same defined
        // checks. Keep both in step when adding or renaming a variable. id goes through
        // writeCustom with CustomType.ID, so the scalar adapter registered for ID decides how it
        // is serialized.
        override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller { writer ->
            writer.writeCustom("id", CustomType.ID, id)
            if (width.defined) {
                writer.writeInt("width", width.value)
            }
            if (height.defined) {
                writer.writeInt("height", height.value)
            }
            if (mode.defined) {
                // Sends the enum's rawValue string rather than the Kotlin constant name. A mode
                // defined as null writes null through the ?. call.
                writer.writeString("mode", mode.value?.rawValue)
            }
            if (dpr.defined) {
                // dpr is declared Float in the document; in this class it is carried as a Kotlin
                // Double.
                writer.writeDouble("dpr", dpr.value)
            }
        }
    }

    /**
     * The basePrice object of a Product. unit and value are custom scalars of type CURRENCYUNIT
     * and DECIMAL, held as Any, so their runtime type depends on the adapter registered for that
     * custom type.
     */
    data class BasePrice(
        val __typename: String,
        val unit: Any,
        val value: Any
    ) {
        /**
         * Writes the fields in array order. The casts to CustomTypeField hold only because indexes
         * 1 and 2 are built with forCustomType.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, unit)
            writer.writeCustom(fields[2] as ResponseField.CustomTypeField, value)
        }

        companion object {
            /**
             * Index order is the contract between invoke and marshaller: 0 __typename, 1 unit, 2
             * value. Response name and field name match because no alias is used, and false marks
             * each field as non-optional.
             */
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("unit", "unit", null, false, CustomType.CURRENCYUNIT, null),
                ResponseField.forCustomType("value", "value", null, false, CustomType.DECIMAL, null)
            )

            /**
             * Declared without the operator modifier, so it cannot be reached as
             * BasePrice(reader); callers write BasePrice.invoke(reader) explicitly, as
             * Product.invoke does.
             */
            fun invoke(reader: ResponseReader): BasePrice = BasePrice(
                __typename = reader.readString(fields[0]),
                unit = reader.readCustomType(fields[1] as ResponseField.CustomTypeField),
                value = reader.readCustomType(fields[2] as ResponseField.CustomTypeField)
            )
        }
    }

    /**
     * Same shape and scalars as BasePrice but read from the price selection. It is a separate
     * type, so a Price cannot be passed where a BasePrice is expected.
     */
    data class Price(
        val __typename: String,
        val unit: Any,
        val value: Any
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, unit)
            writer.writeCustom(fields[2] as ResponseField.CustomTypeField, value)
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("unit", "unit", null, false, CustomType.CURRENCYUNIT, null),
                ResponseField.forCustomType("value", "value", null, false, CustomType.DECIMAL, null)
            )

            fun invoke(reader: ResponseReader): Price = Price(
                __typename = reader.readString(fields[0]),
                unit = reader.readCustomType(fields[1] as ResponseField.CustomTypeField),
                value = reader.readCustomType(fields[2] as ResponseField.CustomTypeField)
            )
        }
    }

    /**
     * The photo of a Product: a base imageUrl plus a variant string whose server-side arguments
     * come from the query's sizing variables.
     */
    data class Photo(
        val __typename: String,
        val imageUrl: String,
        val variant: String
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeString(fields[1], imageUrl)
            writer.writeString(fields[2], variant)
        }

        companion object {
            /**
             * Index 2 records that variant takes dpr, height, mode and width from the operation
             * variables of the same names. Each argument is a map of kind Variable plus
             * variableName, which lets the library resolve the value from variables() instead of a
             * literal. It mirrors variant(dpr: $dpr, height: $height, mode: $mode, width: $width)
             * in the document.
             */
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forString("imageUrl", "imageUrl", null, false, null),
                ResponseField.forString("variant", "variant", mapOf(
                    "dpr" to mapOf("kind" to "Variable", "variableName" to "dpr"),
                    "height" to mapOf("kind" to "Variable", "variableName" to "height"),
                    "mode" to mapOf("kind" to "Variable", "variableName" to "mode"),
                    "width" to mapOf("kind" to "Variable", "variableName" to "width")
                ), false, null)
            )

            /**
             * Reads the three strings in index order. imageUrl and variant are non-null
             * properties, matching their non-optional fields.
             */
            fun invoke(reader: ResponseReader): Photo = Photo(
                __typename = reader.readString(fields[0]),
                imageUrl = reader.readString(fields[1]),
                variant = reader.readString(fields[2])
            )
        }
    }

    /**
     * Only the id of the group a product modifier points to. The group's full details arrive
     * separately in Catalog.modifierGroups as ModifierGroup1 entries, which carry an id of the
     * same custom type.
     */
    data class ModifierGroup(
        val __typename: String,
        val id: String
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, id)
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
            )

            fun invoke(reader: ResponseReader): ModifierGroup = ModifierGroup(
                __typename = reader.readString(fields[0]),
                id = reader.readCustomType(fields[1] as ResponseField.CustomTypeField)
            )
        }
    }

    /**
     * Links a product to one modifier group by the group's id. The ProductModifier1 type under a
     * modifier group runs the other way, from group to product.
     */
    data class ProductModifier(
        val __typename: String,
        val id: String,
        val modifierGroup: ModifierGroup
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, id)
            // The nested group is written through its own marshaller, so its fields land inside
            // the modifierGroup object rather than beside id.
            writer.writeObject(fields[2], modifierGroup.marshaller())
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forObject("modifierGroup", "modifierGroup", null, false, null)
            )

            /**
             * readObject on index 2 hands the lambda a reader scoped to the modifierGroup object.
             * ModifierGroup.invoke then reads that object's fields by its own array, not this one.
             */
            fun invoke(reader: ResponseReader): ProductModifier = ProductModifier(
                __typename = reader.readString(fields[0]),
                id = reader.readCustomType(fields[1] as ResponseField.CustomTypeField),
                modifierGroup = reader.readObject<ModifierGroup>(fields[2]) { reader ->
                    ModifierGroup.invoke(reader)
                }
            )
        }
    }

    /**
     * One product inside a Category. The nullable properties description, photo, publishedAt and
     * unavailableUntil match the fields built with optional set to true. tags allows null elements
     * although the list itself is non-null.
     */
    data class Product(
        val __typename: String,
        val id: String,
        val name: String,
        val description: String?,
        val basePrice: BasePrice,
        val price: Price,
        val photo: Photo?,
        val productModifiers: List<ProductModifier>,
        val tags: List<String?>,
        val publishedAt: Any?,
        val unavailableUntil: Any?
    ) {
        /**
         * Writes all eleven fields in index order. photo?.marshaller() writes a null object when
         * there is no photo, and the two optional DATETIME fields are written as custom values
         * even when null.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, id)
            writer.writeString(fields[2], name)
            writer.writeString(fields[3], description)
            writer.writeObject(fields[4], basePrice.marshaller())
            writer.writeObject(fields[5], price.marshaller())
            writer.writeObject(fields[6], photo?.marshaller())
            // writeList passes the list back to the lambda as untyped items, so each element is
            // cast back to ProductModifier before its own marshaller writes it as a nested object.
            writer.writeList(fields[7], productModifiers) { items, listItemWriter ->
                items?.forEach { item -> listItemWriter.writeObject((item as ProductModifier).marshaller()) }
            }
            // Tags are plain strings, written one by one with writeString, and the cast keeps null
            // elements as null.
            writer.writeList(fields[8], tags) { items, listItemWriter ->
                items?.forEach { item -> listItemWriter.writeString(item as String?) }
            }
            writer.writeCustom(fields[9] as ResponseField.CustomTypeField, publishedAt)
            writer.writeCustom(fields[10] as ResponseField.CustomTypeField, unavailableUntil)
        }

        companion object {
            /**
             * Indexes 0 to 10 follow the product selection in the document. Indexes 1, 9 and 10
             * must stay forCustomType because marshaller and invoke cast them to CustomTypeField,
             * and index 6 is optional so photo may be absent.
             */
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forString("name", "name", null, false, null),
                ResponseField.forString("description", "description", null, true, null),
                ResponseField.forObject("basePrice", "basePrice", null, false, null),
                ResponseField.forObject("price", "price", null, false, null),
                ResponseField.forObject("photo", "photo", null, true, null),
                ResponseField.forList("productModifiers", "productModifiers", null, false, null),
                ResponseField.forList("tags", "tags", null, false, null),
                ResponseField.forCustomType("publishedAt", "publishedAt", null, true, CustomType.DATETIME, null),
                ResponseField.forCustomType("unavailableUntil", "unavailableUntil", null, true, CustomType.DATETIME, null)
            )

            /**
             * Reads in index order. For productModifiers, readList calls its lambda once per list
             * element with an item reader, and readObject on that reader builds each
             * ProductModifier. tags is read as a list of String and stored in the List<String?>
             * property.
             */
            fun invoke(reader: ResponseReader): Product = Product(
                __typename = reader.readString(fields[0]),
                id = reader.readCustomType(fields[1] as ResponseField.CustomTypeField),
                name = reader.readString(fields[2]),
                description = reader.readString(fields[3]),
                basePrice = reader.readObject<BasePrice>(fields[4]) { reader ->
                    BasePrice.invoke(reader)
                },
                price = reader.readObject<Price>(fields[5]) { reader ->
                    Price.invoke(reader)
                },
                photo = reader.readObject<Photo>(fields[6]) { reader ->
                    Photo.invoke(reader)
                },
                productModifiers = reader.readList<ProductModifier>(fields[7]) { reader ->
                    reader.readObject<ProductModifier> { reader -> ProductModifier.invoke(reader) }
                },
                tags = reader.readList<String>(fields[8]) { reader -> reader.readString() },
                publishedAt = reader.readCustomType(fields[9] as ResponseField.CustomTypeField),
                unavailableUntil = reader.readCustomType(fields[10] as ResponseField.CustomTypeField)
            )
        }
    }

    /**
     * A category of the catalog with its products. priority is nullable and products is non-null,
     * matching the optional flags at indexes 3 and 4.
     */
    data class Category(
        val __typename: String,
        val id: String,
        val name: String,
        val priority: Int?,
        val products: List<Product>
    ) {
        /**
         * Each product in the list goes through Product.marshaller, so the whole product subtree
         * is written beneath its category.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, id)
            writer.writeString(fields[2], name)
            writer.writeInt(fields[3], priority)
            writer.writeList(fields[4], products) { items, listItemWriter ->
                items?.forEach { item -> listItemWriter.writeObject((item as Product).marshaller()) }
            }
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forString("name", "name", null, false, null),
                ResponseField.forInt("priority", "priority", null, true, null),
                ResponseField.forList("products", "products", mapOf("published" to "ALL"), false, null)
            )

            /**
             * products uses the same two-step list read as Product.productModifiers: an item
             * reader per element, then readObject into Product.invoke.
             */
            fun invoke(reader: ResponseReader): Category = Category(
                __typename = reader.readString(fields[0]),
                id = reader.readCustomType(fields[1] as ResponseField.CustomTypeField),
                name = reader.readString(fields[2]),
                priority = reader.readInt(fields[3]),
                products = reader.readList<Product>(fields[4]) { reader -> reader.readObject<Product> { reader ->
                    Product.invoke(reader)
                } }
            )
        }
    }

    /**
     * Only the id of the choice a modifier group hangs under. It is nullable in ModifierGroup1,
     * since its field is optional.
     */
    data class ParentChoice(
        val __typename: String,
        val id: String
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, id)
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
            )

            fun invoke(reader: ResponseReader): ParentChoice = ParentChoice(
                __typename = reader.readString(fields[0]),
                id = reader.readCustomType(fields[1] as ResponseField.CustomTypeField)
            )
        }
    }

    /**
     * Same shape and scalars as BasePrice, but read under modifierChoices. Each selection path has
     * its own type, so a BasePrice1 cannot be passed where a BasePrice is expected.
     */
    data class BasePrice1(
        val __typename: String,
        val unit: Any,
        val value: Any
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, unit)
            writer.writeCustom(fields[2] as ResponseField.CustomTypeField, value)
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("unit", "unit", null, false, CustomType.CURRENCYUNIT, null),
                ResponseField.forCustomType("value", "value", null, false, CustomType.DECIMAL, null)
            )

            fun invoke(reader: ResponseReader): BasePrice1 = BasePrice1(
                __typename = reader.readString(fields[0]),
                unit = reader.readCustomType(fields[1] as ResponseField.CustomTypeField),
                value = reader.readCustomType(fields[2] as ResponseField.CustomTypeField)
            )
        }
    }

    /**
     * Same shape as Price, read under modifierChoices; kept as its own type for the same reason as
     * BasePrice1.
     */
    data class Price1(
        val __typename: String,
        val unit: Any,
        val value: Any
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, unit)
            writer.writeCustom(fields[2] as ResponseField.CustomTypeField, value)
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("unit", "unit", null, false, CustomType.CURRENCYUNIT, null),
                ResponseField.forCustomType("value", "value", null, false, CustomType.DECIMAL, null)
            )

            fun invoke(reader: ResponseReader): Price1 = Price1(
                __typename = reader.readString(fields[0]),
                unit = reader.readCustomType(fields[1] as ResponseField.CustomTypeField),
                value = reader.readCustomType(fields[2] as ResponseField.CustomTypeField)
            )
        }
    }

    /**
     * One choice inside a modifier group, with its own priced objects. description, priority and
     * unavailableUntil are nullable, matching optional fields 3, 4 and 7.
     */
    data class ModifierChoice(
        val __typename: String,
        val id: String,
        val name: String,
        val description: String?,
        val priority: Int?,
        val basePrice: BasePrice1,
        val price: Price1,
        val unavailableUntil: Any?
    ) {
        /**
         * Writes eight fields in index order, with the two price objects written through their own
         * marshallers as nested objects.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, id)
            writer.writeString(fields[2], name)
            writer.writeString(fields[3], description)
            writer.writeInt(fields[4], priority)
            writer.writeObject(fields[5], basePrice.marshaller())
            writer.writeObject(fields[6], price.marshaller())
            writer.writeCustom(fields[7] as ResponseField.CustomTypeField, unavailableUntil)
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forString("name", "name", null, false, null),
                ResponseField.forString("description", "description", null, true, null),
                ResponseField.forInt("priority", "priority", null, true, null),
                ResponseField.forObject("basePrice", "basePrice", null, false, null),
                ResponseField.forObject("price", "price", null, false, null),
                ResponseField.forCustomType("unavailableUntil", "unavailableUntil", null, true, CustomType.DATETIME, null)
            )

            /**
             * Reads fields 0 to 7 in order. The price objects go through BasePrice1.invoke and
             * Price1.invoke, not the Product versions, because the field arrays belong to those
             * types.
             */
            fun invoke(reader: ResponseReader): ModifierChoice = ModifierChoice(
                __typename = reader.readString(fields[0]),
                id = reader.readCustomType(fields[1] as ResponseField.CustomTypeField),
                name = reader.readString(fields[2]),
                description = reader.readString(fields[3]),
                priority = reader.readInt(fields[4]),
                basePrice = reader.readObject<BasePrice1>(fields[5]) { reader ->
                    BasePrice1.invoke(reader)
                },
                price = reader.readObject<Price1>(fields[6]) { reader -> Price1.invoke(reader) },
                unavailableUntil = reader.readCustomType(fields[7] as ResponseField.CustomTypeField)
            )
        }
    }

    /**
     * Only the id of a product's category, as seen from a modifier group's productModifiers.
     */
    data class Category1(
        val __typename: String,
        val id: String
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, id)
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null)
            )

            fun invoke(reader: ResponseReader): Category1 = Category1(
                __typename = reader.readString(fields[0]),
                id = reader.readCustomType(fields[1] as ResponseField.CustomTypeField)
            )
        }
    }

    /**
     * A product referenced from a modifier group, holding only its id and its category's id rather
     * than the full Product data.
     */
    data class Product1(
        val __typename: String,
        val id: String,
        val category: Category1
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, id)
            writer.writeObject(fields[2], category.marshaller())
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forObject("category", "category", null, false, null)
            )

            fun invoke(reader: ResponseReader): Product1 = Product1(
                __typename = reader.readString(fields[0]),
                id = reader.readCustomType(fields[1] as ResponseField.CustomTypeField),
                category = reader.readObject<Category1>(fields[2]) { reader -> Category1.invoke(reader) }
            )
        }
    }

    /**
     * Under a modifier group, each entry names the product that uses the group. This runs the
     * other way from Product.productModifiers, which names the group.
     */
    data class ProductModifier1(
        val __typename: String,
        val product: Product1
    ) {
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeObject(fields[1], product.marshaller())
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forObject("product", "product", null, false, null)
            )

            fun invoke(reader: ResponseReader): ProductModifier1 = ProductModifier1(
                __typename = reader.readString(fields[0]),
                product = reader.readObject<Product1>(fields[1]) { reader -> Product1.invoke(reader) }
            )
        }
    }

    /**
     * A full modifier group. minAllowed is a non-null Int while maxAllowed may be null, matching
     * the optional flags at indexes 5 and 4, and parentChoice is null when the response has no
     * parent choice.
     */
    data class ModifierGroup1(
        val __typename: String,
        val id: String,
        val name: String,
        val description: String?,
        val maxAllowed: Int?,
        val minAllowed: Int,
        val parentChoice: ParentChoice?,
        val modifierChoices: List<ModifierChoice>,
        val productModifiers: List<ProductModifier1>
    ) {
        /**
         * Writes nine fields in index order. The two lists are written element by element through
         * ModifierChoice and ProductModifier1 marshallers.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, id)
            writer.writeString(fields[2], name)
            writer.writeString(fields[3], description)
            writer.writeInt(fields[4], maxAllowed)
            writer.writeInt(fields[5], minAllowed)
            writer.writeObject(fields[6], parentChoice?.marshaller())
            writer.writeList(fields[7], modifierChoices) { items, listItemWriter ->
                items?.forEach { item -> listItemWriter.writeObject((item as ModifierChoice).marshaller()) }
            }
            writer.writeList(fields[8], productModifiers) { items, listItemWriter ->
                items?.forEach { item -> listItemWriter.writeObject((item as ProductModifier1).marshaller()) }
            }
        }

        companion object {
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forString("name", "name", null, false, null),
                ResponseField.forString("description", "description", null, true, null),
                ResponseField.forInt("maxAllowed", "maxAllowed", null, true, null),
                ResponseField.forInt("minAllowed", "minAllowed", null, false, null),
                ResponseField.forObject("parentChoice", "parentChoice", null, true, null),
                ResponseField.forList("modifierChoices", "modifierChoices", null, false, null),
                ResponseField.forList("productModifiers", "productModifiers", null, false, null)
            )

            /**
             * Reads nine fields in order. parentChoice is read as a nullable object, and both
             * lists use the item-reader then readObject pattern seen in Product.
             */
            fun invoke(reader: ResponseReader): ModifierGroup1 = ModifierGroup1(
                __typename = reader.readString(fields[0]),
                id = reader.readCustomType(fields[1] as ResponseField.CustomTypeField),
                name = reader.readString(fields[2]),
                description = reader.readString(fields[3]),
                maxAllowed = reader.readInt(fields[4]),
                minAllowed = reader.readInt(fields[5]),
                parentChoice = reader.readObject<ParentChoice>(fields[6]) { reader -> ParentChoice.invoke(reader) },
                modifierChoices = reader.readList<ModifierChoice>(fields[7]) { reader ->
                    reader.readObject<ModifierChoice> { reader -> ModifierChoice.invoke(reader) }
                },
                productModifiers = reader.readList<ProductModifier1>(fields[8]) { reader ->
                    reader.readObject<ProductModifier1> { reader -> ProductModifier1.invoke(reader) }
                }
            )
        }
    }

    /**
     * The root object of the response: its categories with products, plus every modifier group
     * that products refer to by id.
     */
    data class Catalog(
        val __typename: String,
        val id: String,
        val categories: List<Category>,
        val modifierGroups: List<ModifierGroup1>
    ) {
        /**
         * Categories and modifier groups are written as two separate lists, each element through
         * its own marshaller.
         */
        fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeString(fields[0], __typename)
            writer.writeCustom(fields[1] as ResponseField.CustomTypeField, id)
            writer.writeList(fields[2], categories) { items, listItemWriter ->
                items?.forEach { item -> listItemWriter.writeObject((item as Category).marshaller()) }
            }
            writer.writeList(fields[3], modifierGroups) { items, listItemWriter ->
                items?.forEach { item -> listItemWriter.writeObject((item as ModifierGroup1).marshaller()) }
            }
        }

        companion object {
            /**
             * modifierGroups carries the fixed argument nested set to ALL, matching
             * modifierGroups(nested: ALL) in the document. categories takes no argument.
             */
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forString("__typename", "__typename", null, false, null),
                ResponseField.forCustomType("id", "id", null, false, CustomType.ID, null),
                ResponseField.forList("categories", "categories", null, false, null),
                ResponseField.forList("modifierGroups", "modifierGroups", mapOf("nested" to "ALL"), false, null)
            )

            /**
             * Builds the whole tree under catalog. Each list element is read by Category.invoke or
             * ModifierGroup1.invoke through a per-item reader.
             */
            fun invoke(reader: ResponseReader): Catalog = Catalog(
                __typename = reader.readString(fields[0]),
                id = reader.readCustomType(fields[1] as ResponseField.CustomTypeField),
                categories = reader.readList<Category>(fields[2]) { reader ->
                    reader.readObject<Category> { reader -> Category.invoke(reader) }
                },
                modifierGroups = reader.readList<ModifierGroup1>(fields[3]) { reader ->
                    reader.readObject<ModifierGroup1> { reader -> ModifierGroup1.invoke(reader) }
                }
            )
        }
    }

    /**
     * The operation's data. catalog is nullable because its field is optional, so a null catalog
     * in the response yields Data(catalog = null) rather than an error at this level.
     */
    data class Data(
        val catalog: Catalog?
    ) : Operation.Data {
        /**
         * Writes catalog as one nested object. A null catalog writes a null object.
         */
        override fun marshaller(): ResponseFieldMarshaller = ResponseFieldMarshaller { writer ->
            writer.writeObject(fields[0], catalog?.marshaller())
        }

        companion object {
            /**
             * The catalog field takes its id argument from the id variable, mirroring catalog(id:
             * $id) in the document.
             */
            private val fields: Array<ResponseField> = arrayOf(
                ResponseField.forObject("catalog", "catalog", mapOf("id" to mapOf(
                    "kind" to "Variable",
                    "variableName" to "id"
                )), true, null)
            )

            /**
             * The parser's single entry into the tree: the catalog object is read here and
             * everything below it follows through the nested invoke calls.
             */
            fun invoke(reader: ResponseReader): Data = Data(
                catalog = reader.readObject<Catalog>(fields[0]) { reader -> Catalog.invoke(reader) }
            )
        }
    }

    /**
     * A fixed identifier string returned for every instance, whatever the variable values are.
     */
    override fun operationId(): String = "13857ecbcf2d0457593f261dabc33725b38dea9285dc22fcfd4b89dffc00e7e5"

    /**
     * Returns the text minified once in the companion, so no work is repeated per call.
     */
    override fun queryDocument(): String = document

    override fun name(): OperationName = operation

    override fun variables(): Operation.Variables = variables

    /**
     * Called by the parser with a reader positioned on the data object. It delegates to
     * Data.invoke, which starts the nested reads.
     */
    override fun responseFieldMapper(): ResponseFieldMapper<Data> =
        ResponseFieldMapper<Data> { responseReader: ResponseReader ->
            Data.invoke(responseReader)
        }

    /**
     * Identity, because the wrapped and raw data types are both Data.
     */
    override fun wrapData(data: Data?): Data? = data

    /**
     * Parses the JSON body in source against this operation, using the given adapters for the ID,
     * CURRENCYUNIT, DECIMAL and DATETIME custom scalars.
     */
    override fun parse(source: BufferedSource, scalarTypeAdapters: ScalarTypeAdapters): Response<Data> =
        SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters)

    /**
     * Falls back to ScalarTypeAdapters.DEFAULT, so custom scalars are decoded by whatever that
     * default set holds.
     */
    override fun parse(source: BufferedSource): Response<Data> = parse(source, ScalarTypeAdapters.DEFAULT)

    companion object {
        // ${'$'} puts a literal dollar sign into the raw string, where a bare $ would start a
        // Kotlin template. trimIndent strips the shared indent, and QueryDocumentMinifier then
        // compacts the text. Every selection here must match, in name and order, the fields arrays
        // of the types above.
        private val document: String = QueryDocumentMinifier.minify("""
            query CatalogQuery(${'$'}id: ID!, ${'$'}width: Int, ${'$'}height: Int, ${'$'}mode: ResizeMode, ${'$'}dpr: Float) {
              catalog(id: ${'$'}id) {
                __typename
                id
                categories {
                  __typename
                  id
                  name
                  priority
                  products(published: ALL) {
                    __typename
                    id
                    name
                    description
                    basePrice {
                      __typename
                      unit
                      value
                    }
                    price {
                      __typename
                      unit
                      value
                    }
                    photo {
                      __typename
                      imageUrl
                      variant(dpr: ${'$'}dpr, height: ${'$'}height, mode: ${'$'}mode, width: ${'$'}width)
                    }
                    productModifiers {
                      __typename
                      id
                      modifierGroup {
                        __typename
                        id
                      }
                    }
                    tags
                    publishedAt
                    unavailableUntil
                  }
                }
                modifierGroups(nested: ALL) {
                  __typename
                  id
                  name
                  description
                  maxAllowed
                  minAllowed
                  parentChoice {
                    __typename
                    id
                  }
                  modifierChoices {
                    __typename
                    id
                    name
                    description
                    priority
                    basePrice {
                      __typename
                      unit
                      value
                    }
                    price {
                      __typename
                      unit
                      value
                    }
                    unavailableUntil
                  }
                  productModifiers {
                    __typename
                    product {
                      __typename
                      id
                      category {
                        __typename
                        id
                      }
                    }
                  }
                }
              }
            }
        """.trimIndent())

        // Supplies the name CatalogQuery, matching the name after the query keyword in the
        // document.
        private val operation: OperationName = object : OperationName {
            override fun name(): String = "CatalogQuery"
        }
    }
}
