/*
 * Holds the pickup and delivery handoff types, together with default and user-entered customer and
 * postmate instructions, and passes them between components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel must handle the six values in the same order. The enums are written by
 * name and restored through valueOf. equals, hashCode and toString are written out by hand over
 * all six properties, so two instances with equal values compare as equal.
 */
package com.jalnolin.android.merchant.storesettings

import android.os.Parcel
import android.os.Parcelable
import com.jalnolin.android.merchant.service.model.place.HandoffType

class CurbsideHandoffData(
    var pickupHandoffType: HandoffType,
    var deliveryHandoffType: HandoffType,
    val defaultCustomerInstructions: String?,
    val defaultPostmateInstructions: String?,
    var customerInstructions: String?,
    var postmateInstructions: String?
): Parcelable {

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // Enums are stored by name, not by ordinal, so renaming a HandoffType constant makes
            // valueOf fail when an older parcel is read.
            writeString(pickupHandoffType.name)
            writeString(deliveryHandoffType.name)
            writeString(defaultCustomerInstructions)
            writeString(defaultPostmateInstructions)
            writeString(customerInstructions)
            writeString(postmateInstructions)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CurbsideHandoffData) return false

        if (pickupHandoffType != other.pickupHandoffType) return false
        if (deliveryHandoffType != other.deliveryHandoffType) return false
        if (defaultCustomerInstructions != other.defaultCustomerInstructions) return false
        if (defaultPostmateInstructions != other.defaultPostmateInstructions) return false
        if (customerInstructions != other.customerInstructions) return false
        if (postmateInstructions != other.postmateInstructions) return false

        return true
    }

    override fun hashCode(): Int {
        // Mutable properties feed the hash, so changing one changes hashCode. Don't mutate an
        // instance while it is a key in a hash-based collection.
        var result = pickupHandoffType.hashCode()
        result = 31 * result + deliveryHandoffType.hashCode()
        // A null string adds 0 at its position, which agrees with equals treating two nulls as
        // equal.
        result = 31 * result + (defaultCustomerInstructions?.hashCode() ?: 0)
        result = 31 * result + (defaultPostmateInstructions?.hashCode() ?: 0)
        result = 31 * result + (customerInstructions?.hashCode() ?: 0)
        result = 31 * result + (postmateInstructions?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CurbsideHandoffData(pickupHandoffType=$pickupHandoffType, " +
                "deliveryHandoffType=$deliveryHandoffType, " +
                "defaultCustomerInstructions=$defaultCustomerInstructions, " +
                "defaultPostmateInstructions=$defaultPostmateInstructions, " +
                "customerInstructions=$customerInstructions, " +
                "postmateInstructions=$postmateInstructions)"
    }

    companion object CREATOR: Parcelable.Creator<CurbsideHandoffData> {
        override fun createFromParcel(parcel: Parcel): CurbsideHandoffData {
            // Reads in the exact order writeToParcel wrote: pickup type, delivery type, the two
            // defaults, then customer and postmate instructions.
            return CurbsideHandoffData(
                HandoffType.valueOf(parcel.readString()),
                HandoffType.valueOf(parcel.readString()),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CurbsideHandoffData?> {
            // Every slot starts as null, as the Creator contract allows.
            return arrayOfNulls(size)
        }
    }

}
