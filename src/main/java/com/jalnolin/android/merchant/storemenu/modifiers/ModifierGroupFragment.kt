/*
 * Dialog for one modifier group. It first shows the group's choices, then swaps in a price editor
 * or an availability editor when a choice is tapped. The group comes from the arguments bundle
 * built by newInstance. The choices and the handling of edits come from the host activity, which
 * must implement ModifierGroupListener. showingChoice and selectedChoice record which screen is
 * up, so retry can return to the list. Edit callbacks are reported against the remembered choice.
 */
package com.jalnolin.android.merchant.storemenu.modifiers

import android.content.Context
import android.os.Bundle
import android.view.View
import com.jalnolin.android.merchant.R
import com.jalnolin.android.merchant.util.extensions.isDialogAttached
import com.jalnolin.android.merchant.util.extensions.toastShort
import com.jalnolin.android.merchant.base.models.common.CurrencyPrice
import com.jalnolin.android.merchant.datastore.ModifierChoiceEntity
import com.jalnolin.android.merchant.datastore.ModifierGroupEntity
import com.jalnolin.android.merchant.storemenu.StockStatus
import com.jalnolin.android.merchant.storemenu.UpdateItemDialog
import com.jalnolin.android.merchant.dialog2.AvailabilityView.AvailabilityListener
import com.jalnolin.android.merchant.dialog2.AvailabilityView.AvailabilityViewBuilder
import com.jalnolin.android.merchant.dialog2.PriceUpdateView.PriceUpdateListener
import com.jalnolin.android.merchant.dialog2.PriceUpdateView.PriceUpdateViewBuilder

class ModifierGroupFragment : UpdateItemDialog(), ModifierChoicesView.ModifierChoiceListener, AvailabilityListener, PriceUpdateListener {
    private var modifierGroup: ModifierGroupEntity? = null
    private var selectedChoice: ModifierChoiceEntity? = null
    private var listener: ModifierGroupListener? = null
    private var choicesView: ModifierChoicesView? = null
    /**
     * True while a choice's price or availability editor replaces the choice list; onRetry reads
     * it.
     */
    private var showingChoice = false

    interface ModifierGroupListener {
        fun onPriceUpdated(modifierGroup: ModifierGroupEntity, modifierChoice: ModifierChoiceEntity, price: CurrencyPrice)
        fun onSelectionUpdated(modifierGroup: ModifierGroupEntity, modifierChoice: ModifierChoiceEntity, stockStatus: StockStatus)
        fun onError()
        fun getChoices(modifierGroupUuid: String): List<ModifierChoiceEntity>
    }

    companion object Factory {
        val TAG: String = ModifierGroupFragment::class.java.name ?: ""

        /**
         * Stores the group under the same key that onCreate reads back.
         */
        fun newInstance(modifierGroup: ModifierGroupEntity): ModifierGroupFragment {
            val fragment = ModifierGroupFragment()
            val args = Bundle()
            args.putParcelable("KEY_MODIFIER_GROUP", modifierGroup)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Builds the choices view once and reuses it on later calls. Returns null when the fragment
     * has no context.
     */
    private fun getChoicesView(): ModifierChoicesView? {
        val context = context ?: return null
        choicesView?.also { return it }
        val choicesView = ModifierChoicesView(context)
        choicesView.setListener(this)
        this.choicesView = choicesView
        return choicesView
    }

    /**
     * Notifies the listener in every case; the toast is optional.
     */
    private fun showError(showToast: Boolean) {
        if (showToast) {
            activity?.toastShort(getString(R.string.error_something_went_wrong))
        }
        listener?.onError()
    }

    /**
     * The host context must implement ModifierGroupListener. Otherwise the cast failure is
     * rethrown with a message naming the context and this fragment.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = try {
            context as ModifierGroupListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement ${ModifierGroupListener::class.java.simpleName} on $this")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        modifierGroup = arguments?.getParcelable("KEY_MODIFIER_GROUP")
    }

    /**
     * Acts only when isDialogReady. The choice is stored before the editor is shown, so a later
     * onPriceUpdated is reported against this choice.
     */
    override fun onChoicePriceClicked(modifierChoice: ModifierChoiceEntity) {
        if (isDialogReady) {
            showingChoice = true
            selectedChoice = modifierChoice
            updateHeader(
                getString(R.string.jlm_change_modifier_price),
                getString(R.string.jlm_info_price_update_success_manifest), true
            )
            // The editor allows zero. It takes the choice's markupPrice as the original price, the
            // currency from basePrice, and totalPrice as the maximum.
            setItemView(PriceUpdateViewBuilder(activity, this).apply {
                setPriceLabel(modifierChoice.name)
                setAllowZero(true)
                setOriginalPrice(modifierChoice.markupPrice)
                setCurrency(modifierChoice.basePrice)
                setMaxPrice(modifierChoice.totalPrice)
            }.build())
        }
    }

    /**
     * Guarded by isDialogAttached, unlike the price path.
     */
    override fun onChoiceClicked(modifierChoice: ModifierChoiceEntity) {
        if (isDialogAttached) {
            showingChoice = true
            selectedChoice = modifierChoice
            updateHeader(getString(R.string.literal_modifier_availability), null, true)
            setItemView(AvailabilityViewBuilder(activity, this).apply {
                setState(modifierChoice.availability)
            }.build())
        }
    }

    /**
     * super.onViewCreated runs only when a group was read from the arguments. Without one, only
     * the error path runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (modifierGroup != null) {
            super.onViewCreated(view, savedInstanceState)
            showModifierGroup()
        } else {
            showError(true)
        }
    }

    /**
     * Resets to the list screen and clears the selected choice. With no listener the list is
     * empty; with no context the error path runs.
     */
    private fun showModifierGroup() {
        modifierGroup?.also { modifierGroup ->
            showingChoice = false
            selectedChoice = null
            updateHeader(getString(R.string.modifier_set_details))
            getChoicesView()?.also { choicesView ->
                val choices = listener?.getChoices(modifierGroup.modifierGroupUuid).orEmpty()
                choicesView.bind(modifierGroup, choices)
                setItemView(choicesView)
            } ?: showError(true)
        } ?: showError(true)
    }

    /**
     * From a choice editor, retry returns to the list. On the list itself, it reports an error
     * without a toast.
     */
    override fun onRetry() {
        if (showingChoice) {
            showModifierGroup()
        } else {
            showError(false)
        }
    }

    /**
     * Only the new status is forwarded; oldValue is dropped. If no choice is selected, nothing is
     * reported.
     */
    override fun onAvailabilityChanged(newValue: StockStatus, oldValue: StockStatus) {
        val modifierGroup = modifierGroup
        if (modifierGroup != null) {
            selectedChoice?.also {
                listener?.onSelectionUpdated(modifierGroup, it, newValue)
            }
        } else {
            showError(true)
        }
    }

    /**
     * Mirrors onAvailabilityChanged: only the new price is forwarded, and only for a selected
     * choice.
     */
    override fun onPriceUpdated(newValue: CurrencyPrice, oldValue: CurrencyPrice) {
        val modifierGroup = modifierGroup
        if (modifierGroup != null) {
            selectedChoice?.also {
                listener?.onPriceUpdated(modifierGroup, it, newValue)
            }
        } else {
            showError(true)
        }
    }
}
