/*
 * Holds change-order rows and modifier selection state, and checks group limits against them.
 * hasAllRequiredModifiers counts checked choice rows under each group header against that group's
 * minimum, while canSelectModifierChoice counts a group's choices found in checkedModifiersSet
 * against its maximum. The first reads each row's isChecked flag and the second reads the shared
 * set, so both must reflect the same selection.
 */
package com.jalnolin.android.merchant.jobs.manifest.changeorder

import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity
import com.jalnolin.android.merchant.datastore.ModifierGroupEntity
import com.jalnolin.android.merchant.jobs.manifest.changeorder.viewholder.ChangeOrderAdapterItemData
import com.jalnolin.android.merchant.storemenu.ModifierChoiceEntityWrapper
import com.jalnolin.android.merchant.storemenu.ProductEntityWrapper

data class OrderViewTypeChangeDataRequest(
  val changeOrderAdapterItems: List<ChangeOrderAdapterItemData> = arrayListOf(),
  val viewState: ChangeOrderViewState,
  val currentlyModifiedProduct: ProductEntityWrapper? = null,
  val checkedModifiersSet: MutableSet<ModifierChoiceEntityWrapper> = linkedSetOf(),
  val modifierChoiceMap: MutableMap<ModifierChoiceEntity, ModifierGroupEntity> = mutableMapOf()
) {

  // Each modifier group header starts a new section whose checked choices must reach the group's minimum.
  fun hasAllRequiredModifiers(): Boolean {
    var numberOfSelectedModifiers = 0
    var requiredSelectedModifiers = 0

    for (adapterData in changeOrderAdapterItems) {
      if (adapterData.modifierGroup != null) {

        // A section is judged only when the next header arrives; the first header compares 0 with
        // 0 and passes.
        if (numberOfSelectedModifiers < requiredSelectedModifiers) {
          return false
        }

        numberOfSelectedModifiers = 0
        requiredSelectedModifiers = adapterData.modifierGroup.modifierGroupEntity.minAllowed
      }

      if (adapterData.modifierChoice != null && adapterData.isChecked) {
        numberOfSelectedModifiers++
      }
    }

    // The last section has no header after it, so it is judged here; an empty row list returns
    // true.
    return numberOfSelectedModifiers >= requiredSelectedModifiers
  }

  // A maximum of 0 means the group has no upper limit.
  fun canSelectModifierChoice(
    selectedModifierChoice: ModifierChoiceEntity,
    isChecked: Boolean
  ): Boolean {
    modifierChoiceMap[selectedModifierChoice]?.let { modifierGroup ->
      var checkedModifiersCount = if (isChecked) 1 else -1
      modifierGroup.modifierChoiceUuids.forEach {
        val checkedModifiersUuids =
          checkedModifiersSet.map { modifierWrapper ->
            modifierWrapper.modifierChoiceEntity.modifierChoiceUuid
          }
        if (checkedModifiersUuids.contains(it)) {
          checkedModifiersCount++
        }
      }
      return checkedModifiersCount <= modifierGroup.maxAllowed || modifierGroup.maxAllowed == 0
    }
    // A choice missing from modifierChoiceMap can never be selected.
    return false
  }
}
