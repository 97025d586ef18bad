/*
 * Modifier choice paired with the modifier groups nested under it, filled by
 * attachModifierChoices.
 */
package com.jalnolin.android.merchant.storemenu

import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity

data class ModifierChoiceEntityWrapper(val modifierChoiceEntity: ModifierChoiceEntity,
                                       val nestedModifiers: MutableList<ModifierGroupEntityWrapper> = ArrayList())
