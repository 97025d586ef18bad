/*
 * Holds a category's identifier, display name, optional priority and optional parent identifier,
 * and carries them between Android components as a Parcel. writeToParcel and createFromParcel must
 * handle the four fields in the same order, with priority preceded by a presence flag. equals and
 * hashCode compare all four fields by value.
 */
package com.jalnolin.android.merchant.datastore

import android.os.Parcel
import android.os.Parcelable

class CategoryEntity(
  val uuid: String,
  val name: String,
  val priority: Int?,
  val parentCategoryUuid: String? = null
) : Parcelable {

  companion object CREATOR : Parcelable.Creator<CategoryEntity> {
    override fun createFromParcel(parcel: Parcel): CategoryEntity {
      // Reads fields in the same order writeToParcel wrote them: a flag of 1 followed by 5
      // restores priority 5, and a flag of 0 restores null without reading a value.
      return CategoryEntity(
          parcel.readString()!!,
          parcel.readString()!!,
          if (parcel.readInt() != 0) parcel.readInt() else null,
          parcel.readString())
    }

    override fun newArray(size: Int): Array<CategoryEntity?> {
      return arrayOfNulls(size)
    }
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      writeString(uuid)
      writeString(name)
      // Presence flag, followed by the value only when present
      if (priority != null) {
        writeInt(1)
        writeInt(priority)
      } else {
        writeInt(0)
      }
      writeString(parentCategoryUuid)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is CategoryEntity) return false

    if (uuid != other.uuid) return false
    if (name != other.name) return false
    if (priority != other.priority) return false
    if (parentCategoryUuid != other.parentCategoryUuid) return false

    return true
  }

  override fun hashCode(): Int {
    var result = uuid.hashCode()
    result = 31 * result + name.hashCode()
    // A null priority hashes as 0, the same as priority 0, but equals still tells the two apart.
    result = 31 * result + (priority ?: 0)
    result = 31 * result + (parentCategoryUuid?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "CategoryEntity(uuid=$uuid, name=$name, priority=$priority, parentCategoryUuid=$parentCategoryUuid)"
  }
}
