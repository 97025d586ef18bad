/*
 * Holds a modifier group: minimum and maximum counts, the UUIDs of its choices, and optional lists
 * of parent choice UUIDs and associated product UUIDs. It is Parcelable, so writeToParcel and
 * createFromParcel must handle the eight fields in the same order. equals and hashCode compare
 * every field by value, including the lists.
 */
package com.jalnolin.android.merchant.datastore

import android.os.Parcel
import android.os.Parcelable

class ModifierGroupEntity(
  val modifierGroupUuid: String,
  val name: String,
  val description: String?,
  val maxAllowed: Int,
  val minAllowed: Int,
  val parentChoiceUuids: List<String>?,
  val modifierChoiceUuids: List<String>,
  val associatedProductUuids: List<String>?
) : Parcelable {
  companion object CREATOR : Parcelable.Creator<ModifierGroupEntity> {
    override fun createFromParcel(parcel: Parcel): ModifierGroupEntity {
      // Nullable lists stay null across the round trip, because writeStringList records a null
      // list and createStringArrayList returns null for it. Only modifierChoiceUuids, which is
      // non-null, is forced with !!.
      return ModifierGroupEntity(
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.createStringArrayList(),
          parcel.createStringArrayList()!!,
          parcel.createStringArrayList())
    }

    override fun newArray(size: Int): Array<ModifierGroupEntity?> {
      return arrayOfNulls(size)
    }
  }

  /**
   * No file descriptors are written, so the contents flag is 0.
   */
  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      writeString(modifierGroupUuid)
      writeString(name)
      writeString(description)
      writeInt(maxAllowed)
      writeInt(minAllowed)
      // The three lists are written last, in the order createFromParcel reads them; swapping two
      // writes would put one list's UUIDs into the other field without any error.
      writeStringList(parentChoiceUuids)
      writeStringList(modifierChoiceUuids)
      writeStringList(associatedProductUuids)
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ModifierGroupEntity) return false

    if (modifierGroupUuid != other.modifierGroupUuid) return false
    if (name != other.name) return false
    if (description != other.description) return false
    if (maxAllowed != other.maxAllowed) return false
    if (minAllowed != other.minAllowed) return false
    // List equality compares elements in order, so the same UUIDs in a different order make two
    // groups unequal.
    if (parentChoiceUuids != other.parentChoiceUuids) return false
    if (modifierChoiceUuids != other.modifierChoiceUuids) return false
    if (associatedProductUuids != other.associatedProductUuids) return false

    return true
  }

  override fun hashCode(): Int {
    var result = modifierGroupUuid.hashCode()
    result = 31 * result + name.hashCode()
    result = 31 * result + (description?.hashCode() ?: 0)
    // The Int counts serve as their own hash values.
    result = 31 * result + maxAllowed
    result = 31 * result + minAllowed
    result = 31 * result + (parentChoiceUuids?.hashCode() ?: 0)
    result = 31 * result + modifierChoiceUuids.hashCode()
    result = 31 * result + (associatedProductUuids?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "ModifierGroupEntity(modifierGroupUuid=$modifierGroupUuid, name=$name, description=$description, maxAllowed=$maxAllowed," +
        " minAllowed=$minAllowed, parentChoiceUuids=$parentChoiceUuids, modifierChoiceUuids=$modifierChoiceUuids, associatedProductUuids=$associatedProductUuids)"
  }
}
