/*
 * Maps one row of the Products table in Room and also lets the row travel between Android
 * components as a Parcelable. Prices are stored as decimal strings and turned into BigDecimal
 * values by computed properties each time they are read, so a bad string fails on read, not on
 * insert. writeToParcel and ProductEntityCreator must handle the fields in the same order, because
 * the Parcel holds values only and no field names.
 */
package com.jalnolin.android.merchant.datastore

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.base.models.menu.DeliveryTag
import com.jalnolin.android.merchant.storemenu.StockStatus
import com.jalnolin.android.merchant.util.ValidationUtil
import java.math.BigDecimal

@Entity(
    tableName = "Products"
)
@TypeConverters(DatastoreConverter::class)
data class ProductEntity(
    @PrimaryKey
    val productUuid: String,
    val name: String,
    val description: String? = null,
    val priority: Int = 0,
    var basePriceValue: String,
    var markupPriceValue: String,
    val priceUnit: String,
    var availability: StockStatus,
    val deliveryTags: List<String>? = null,
    val imageUrl: String? = null,
    val thumbnailImageUrl: String? = null,
    val productModifierGroupUuids: List<String>? = null,
    val categoryUuid: String
): Parcelable {

    /**
     * Builds a new CurrencyPrice on every access. BigDecimal(String) throws NumberFormatException
     * when basePriceValue is not a decimal number: "12.50" parses, but "abc" throws.
     */
    val basePrice: CurrencyPrice
        get() {
            val bValue = BigDecimal(basePriceValue)
            return CurrencyPrice(bValue, priceUnit)
        }

    /**
     * Same parsing as basePrice, applied to markupPriceValue, with the same priceUnit.
     */
    val markupPrice: CurrencyPrice
        get() {
            val bValue = BigDecimal(markupPriceValue)
            return CurrencyPrice(bValue, priceUnit)
        }

    /**
     * Parses both stored strings again on each read and returns whatever
     * ValidationUtil.calculatePercentageChange gives for the base and markup values.
     */
    val totalPrice: BigDecimal
        get() {
            val basePriceVal = BigDecimal(basePriceValue)
            val markupPriceVal = BigDecimal(markupPriceValue)
            return ValidationUtil.calculatePercentageChange(basePriceVal, markupPriceVal)
        }

    // Known DeliveryTags parsed from the raw tag names; unknown tags are logged and skipped
    val parsedDeliveryTags: List<DeliveryTag>
        get() {
            // A null tag list gives an empty list, never null.
            val tagList: List<String> = deliveryTags ?: return emptyList()

            return ArrayList<DeliveryTag>().apply {
                tagList.forEach {
                    val decoded = DeliveryTag.getTagFromString(it)
                    // Known tags keep their input order, and duplicates are kept. Only UNKNOWN
                    // results are dropped.
                    if (decoded != DeliveryTag.UNKNOWN) {
                        add(decoded)
                    } else {
                        Log.i("Product", "unhandled $it tag in DeliveryTags")
                    }
                }
            }
        }

    /**
     * The write order here must match the read order in createFromParcel. Availability is written
     * by its enum name, which StockStatus.valueOf needs when the parcel is read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(productUuid)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeInt(priority)
        dest.writeString(basePriceValue)
        dest.writeString(markupPriceValue)
        dest.writeString(priceUnit)
        dest.writeString(availability.name)
        dest.writeStringList(deliveryTags)
        dest.writeString(imageUrl)
        dest.writeString(thumbnailImageUrl)
        dest.writeStringList(productModifierGroupUuids)
        dest.writeString(categoryUuid)
    }

    companion object {
        @JvmField
        val CREATOR = ProductEntityCreator()

    }

    class ProductEntityCreator : Parcelable.Creator<ProductEntity> {
        override fun createFromParcel(source: Parcel): ProductEntity {
            // Reads values in the order writeToParcel wrote them. The !! calls throw if a non-null
            // field comes back null. createStringArrayList returns null for a list written as
            // null, which keeps the nullable lists null.
            return ProductEntity(
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                source.readInt(),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                StockStatus.valueOf(source.readString()!!),
                source.createStringArrayList(),
                source.readString(),
                source.readString(),
                source.createStringArrayList(),
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ProductEntity?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }
}
