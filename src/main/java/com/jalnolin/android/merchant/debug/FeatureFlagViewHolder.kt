/*
 * Renders one flag row: a name label and a three-entry spinner whose positions 0, 1 and 2 mean
 * default, override true and override false. bindVariant records the flag, refills the holder's
 * own spinner adapter and selects the entry that matches VariantStore's current override. The
 * listener set in init writes the user's choice back to VariantStore. Because the listener reads
 * the variant field, it acts only after the row has been bound. Position meanings in bindVariant
 * and in the listener must stay in step with the order of options.
 */
package com.jalnolin.android.merchant.debug

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalnolin.android.merchant.ViewIds
import com.jalnolin.android.merchant.variant.VariantEntity
import com.jalnolin.android.merchant.variant.VariantName
import com.jalnolin.android.merchant.variant.VariantStore

class FeatureFlagViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * First value is used as the 'default' value.
     */
    private fun options(flagName: VariantName): List<String> {
        // The default label shows VariantStore's stored boolean for this flag, for example
        // "Default: true", so the row shows the stored value beside the override choices.
        return listOf("Default: " + VariantStore.getStoredBool(flagName), "Override True", "Override False")
    }

    /**
     * Each holder has one adapter, which is cleared and refilled every time the holder is bound to
     * a flag.
     */
    private val spinnerAdapter: ArrayAdapter<String> =
            ArrayAdapter(itemView.context, android.R.layout.simple_spinner_dropdown_item)

    var variant: VariantName? = null
        private set

    fun bindVariant(flagName: VariantName) {
        // Stored first so that a selection callback fired by the changes below acts on this flag
        // rather than the one previously bound.
        variant = flagName
        (itemView.findViewById<TextView>(ViewIds.debugFeatureFlagName).run {
            text = flagName.keyName
        })
        // Clearing before addAll keeps the spinner at exactly three entries; without it, a
        // recycled holder would append three more on every bind.
        spinnerAdapter.clear()
        spinnerAdapter.addAll(options(flagName))

        itemView.findViewById<Spinner>(ViewIds.debugFeatureFlagValue).adapter = spinnerAdapter
        if (VariantStore.hasOverride(flagName)) {
            // lookupValue returns Any, so when an override exists but the value is not a Boolean,
            // no selection is made and the spinner keeps its current position.
            val overrideValue = lookupValue(flagName)
            if (overrideValue is Boolean) {
                if (overrideValue) {
                    itemView.findViewById<Spinner>(ViewIds.debugFeatureFlagValue).setSelection(1)
                } else {
                    itemView.findViewById<Spinner>(ViewIds.debugFeatureFlagValue).setSelection(2)
                }
            }
        } else {
            // The 0th element is the 'Default' aka 'no override'
            itemView.findViewById<Spinner>(ViewIds.debugFeatureFlagValue).setSelection(0)
        }
    }

    init {
        val dropdownAdapter = itemView.findViewById<Spinner>(ViewIds.debugFeatureFlagValue).adapter
        itemView.findViewById<Spinner>(ViewIds.debugFeatureFlagValue).adapter = dropdownAdapter
        itemView.findViewById<Spinner>(ViewIds.debugFeatureFlagValue).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(p0: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (variant != null) {
                    // Position 0 removes the override, 1 stores an entity with true, and 2 stores
                    // an entity built from the flag name alone.
                    when (position) {
                        0 -> {
                            VariantStore.clearOverride(variant!!)
                        }
                        1 -> {
                            VariantStore.putOverride(VariantEntity(variant!!, true))
                        }
                        2 -> {
                            VariantStore.putOverride(VariantEntity(variant!!))
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Maps each flag to its VariantStore accessor. The when covers every VariantName, so
         * adding a flag requires a new branch here before the code compiles.
         */
        private fun lookupValue(variant: VariantName): Any {
            return when (variant) {
                VariantName.VARIANT_ALLOWS_AUTO_CONFIRM -> VariantStore.allowsAutoConfirm()
                VariantName.VARIANT_ALLOWS_AUTO_CONFIRM_PRINTER_NOT_REQUIRED -> VariantStore.allowsAutoConfirmPrinterNotRequired()
                VariantName.VARIANT_CHIME_WITH_AUTO_CONFIRM -> VariantStore.chimeWithAutoConfirm()
                VariantName.VARIANT_ALLOWS_POS_PUSH -> VariantStore.allowsPosPush()
                VariantName.VARIANT_AUTO_CLOSE_ORDERS -> VariantStore.autoCloseOrders()
                VariantName.VARIANT_ALLOWS_MERCHANT_BUYER_COMMS -> VariantStore.allowsMerchantBuyerComms()
                VariantName.VARIANT_PLACE_ON_CATALOG_API -> VariantStore.placeOnCatalogApi()
                VariantName.VARIANT_PLACE_FULFILLS_OWN_DELIVERIES -> VariantStore.placeFulfillsOwnDeliveries()
                VariantName.VARIANT_CURBSIDE_HANDOFF_NOTIFICATION_BUFFER -> VariantStore.getCurbsideHandoffBuffer()
                VariantName.VARIANT_MERCHANT_JALNOLIN_TEXT_SUBFLOW -> VariantStore.merchantJalnolinTextSubflow()
            }
        }
    }

}
