/*
 * Converts between the catalog's availability fields and StockStatus, in both directions. Reading
 * maps an unavailableUntil timestamp (and, for products, publishedAt) to a status. Writing builds
 * update inputs that set or clear those fields. Both directions work with calendar days derived
 * from DateUtils2.getTomorrow().
 */
package com.jalnolin.android.merchant.storemenu.mapper

import com.apollographql.apollo.api.Input
import com.jalnolin.android.merchant.catalog.CatalogQuery
import com.jalnolin.android.merchant.graphql.input.UpdateModifierChoiceInput
import com.jalnolin.android.merchant.graphql.input.UpdateProductInput
import com.jalnolin.android.merchant.storemenu.StockStatus
import com.jalnolin.android.merchant.curbside.util.DateUtils2
import java.util.Calendar
import java.util.Date

object AvailabilityMapper {

    /**
     * The start of the day of DateUtils2.getTomorrow(). It is sent as unavailableUntil for
     * OUT_OF_STOCK_TODAY, so the item comes back on the next day.
     */
    private val currentDate: Date
        get() {
            val calendar: Calendar = Calendar.getInstance()
            calendar.time = DateUtils2.getTomorrow()
            DateUtils2.truncateToDay(calendar)
            return calendar.time
        }

    /**
     * True when updatedDate has the same year and day of year as DateUtils2.getTomorrow(), both
     * read in the default time zone; the time of day is ignored.
     */
    private fun isSameDayAsToday(updatedDate: Date): Boolean {

        val todayCal = Calendar.getInstance()
        todayCal.time = DateUtils2.getTomorrow()

        val anotherCalendar = Calendar.getInstance()
        anotherCalendar.time = updatedDate

        return todayCal.get(Calendar.DAY_OF_YEAR) == anotherCalendar.get(Calendar.DAY_OF_YEAR) &&
                todayCal.get(Calendar.YEAR) == anotherCalendar.get(Calendar.YEAR)
    }

    fun availabilityOfChoice(modifierChoice: CatalogQuery.ModifierChoice): StockStatus {
        return when {
            modifierChoice.unavailableUntil == null -> StockStatus.AVAILABLE
            else -> {
                // Example, if getTomorrow() gives 10 June 15:00: a stored 11 June is after it and
                // reads as permanent, 10 June 00:00 shares its day and reads as
                // OUT_OF_STOCK_TODAY, and 9 June reads as AVAILABLE. An unparseable value gives
                // UNKNOWN.
                val date = DateUtils2.parseIsoTimestamp(modifierChoice.unavailableUntil.toString())

                when {
                    // A date after DateUtils2.getTomorrow() reads as permanent, so the far-future value written by
                    // toModifierChoiceInput maps back to OUT_OF_STOCK_PERMANENTLY.
                    date != null -> {
                        //A later date means permanently out-of-stock
                        if (date.after(DateUtils2.getTomorrow()))
                            StockStatus.OUT_OF_STOCK_PERMANENTLY
                        else
                        //If today must be in-stock tomorrow
                            if (isSameDayAsToday(date)) StockStatus.OUT_OF_STOCK_TODAY else StockStatus.AVAILABLE
                    }
                    else -> StockStatus.UNKNOWN
                }
            }
        }
    }

    fun availabilityOfProduct(product: CatalogQuery.Product): StockStatus {

        return when {
            // A product with no publishedAt reads as permanently out of stock before its date is
            // checked at all; toProductInput expresses permanence by publish=false.
            product.publishedAt == null -> StockStatus.OUT_OF_STOCK_PERMANENTLY
            product.unavailableUntil == null -> StockStatus.AVAILABLE
            else -> {
                // There is no after-check here, unlike for choices, so any parsed date on a day
                // other than getTomorrow()'s reads as AVAILABLE, including a far-future one.
                val date = DateUtils2.parseIsoTimestamp(product.unavailableUntil.toString())

                when {
                    date != null -> {
                        //If today must be in-stock tomorrow
                        if (isSameDayAsToday(date)) StockStatus.OUT_OF_STOCK_TODAY else StockStatus.AVAILABLE
                    }
                    else -> StockStatus.UNKNOWN
                }
            }

        }
    }

    fun toModifierChoiceInput(modifierChoiceUuid: String, newAvailability: StockStatus): UpdateModifierChoiceInput {

        return when (newAvailability) {
            // Input.fromNullable(null) sends the field as an explicit null, so the stored date is
            // cleared instead of the field being left out.
            StockStatus.AVAILABLE -> {
                //Reset unavailable date
                UpdateModifierChoiceInput(id = modifierChoiceUuid,
                        unavailableUntil = Input.fromNullable(null))
            }
            StockStatus.OUT_OF_STOCK_PERMANENTLY -> {
                //Set unavailable date far in future
                UpdateModifierChoiceInput(id = modifierChoiceUuid,
                        unavailableUntil = Input.optional<Any>("9999-12-31T23:59:59.999999Z"))
            }
            // Writes currentDate, which falls on the day that isSameDayAsToday matches, so the
            // value reads back as OUT_OF_STOCK_TODAY.
            StockStatus.OUT_OF_STOCK_TODAY -> {
                UpdateModifierChoiceInput(id = modifierChoiceUuid,
                        unavailableUntil = Input.optional<Any>(DateUtils2.formatIsoTimestamp(currentDate)))
            }

            else -> {
                // Other statuses such as UNKNOWN send only the id and leave the remaining fields
                // to the input's defaults.
                UpdateModifierChoiceInput(id = modifierChoiceUuid)
            }
        }
    }

    fun toProductInput(productUuid: String, newAvailability: StockStatus): UpdateProductInput {

        return when (newAvailability) {
            StockStatus.AVAILABLE -> {
                //Reset unavailable date and make it active
                UpdateProductInput(id = productUuid,
                        unavailableUntil = Input.fromNullable(null),
                        publish = Input.optional(true))
            }
            StockStatus.OUT_OF_STOCK_TODAY -> {

                val futureDate = currentDate
                val formattedDate = DateUtils2.formatIsoTimestamp(futureDate)

                UpdateProductInput(id = productUuid,
                        publish = Input.optional(true),
                        unavailableUntil = Input.optional<Any>(formattedDate))

            }
            // Permanence is carried by unpublishing and clearing the date, which pairs with
            // availabilityOfProduct's publishedAt check.
            StockStatus.OUT_OF_STOCK_PERMANENTLY -> {
                UpdateProductInput(id = productUuid,
                        publish = Input.optional(false),
                        unavailableUntil = Input.fromNullable(null))
            }
            else -> {
                UpdateProductInput(id = productUuid)
            }
        }
    }
}
