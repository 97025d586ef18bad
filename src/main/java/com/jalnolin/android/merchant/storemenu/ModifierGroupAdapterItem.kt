/*
 * Makes a modifier group and the categories that use it Parcelable, so the pair can go through a
 * Bundle. writeToParcel writes the group, then the category count, then each category in order.
 * createFromParcel reads them back in that same order, so the two must change together.
 */
package com.jalnolin.android.merchant.storemenu

import android.os.Parcel
import android.os.Parcelable
import com.jalnolin.android.merchant.datastore.CategoryEntity
import com.jalnolin.android.merchant.datastore.ModifierGroupEntity

data class ModifierGroupAdapterItem(val modifierGroup: ModifierGroupEntity, val modifierUsageCategories: List<CategoryEntity>) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        modifierGroup.writeToParcel(parcel, 0)
        // The count tells createFromParcel how many categories to read; an empty list writes 0 and
        // reads back as an empty list.
        parcel.writeInt(modifierUsageCategories.size)
        modifierUsageCategories.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int = 0

    class ModifierGroupAdapterItemCreator : Parcelable.Creator<ModifierGroupAdapterItem> {

        override fun createFromParcel(parcel: Parcel): ModifierGroupAdapterItem {
            val modifierGroup = ModifierGroupEntity.CREATOR.createFromParcel(parcel)
            // This read has to follow the group read, matching the write order.
            val size = parcel.readInt()
            val usageCategories = ArrayList<CategoryEntity>(size)
            for (i in 0 until size) {
                usageCategories.add(CategoryEntity.CREATOR.createFromParcel(parcel))
            }
            return ModifierGroupAdapterItem(modifierGroup, usageCategories)
        }

        override fun newArray(size: Int): Array<ModifierGroupAdapterItem?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = ModifierGroupAdapterItemCreator()
    }
}
