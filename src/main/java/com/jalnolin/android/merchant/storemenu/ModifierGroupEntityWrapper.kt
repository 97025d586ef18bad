/*
 * Modifier group paired with its choice wrappers, filled by attachModifierChoices.
 */
package com.jalnolin.android.merchant.storemenu

import com.jalnolin.android.merchant.datastore.ModifierGroupEntity

data class ModifierGroupEntityWrapper(val modifierGroupEntity: ModifierGroupEntity,
                                      val modifierChoices: MutableList<ModifierChoiceEntityWrapper> = ArrayList())
